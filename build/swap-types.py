#!/usr/bin/env python3
"""Swaps two resource type ids of the app package (0x7f) in an aapt v1 build.

aapt v1 insists that attr is type 1, but the app's pinned ids put anim resources at 0x7f01xxxx and
attrs at 0x7f03xxxx. aapt.sh declares them the other way round in public.xml; this script then
swaps type ids 1 and 3 in resources.arsc, in every compiled XML file of the resource zip and in
the generated R.java files, so that every id and every reference to one ends up as pinned.
usage: swap-types.py RESOURCES_AP_ R_JAVA_DIR
"""
import os, re, struct, sys, zipfile

A, B = 0x7f01, 0x7f03
REF_TYPES = (0x01, 0x02, 0x07, 0x08)  # reference, attribute, dynamic reference, dynamic attribute


def swap_id(v):
    hi = v >> 16
    return (B << 16 | v & 0xffff) if hi == A else (A << 16 | v & 0xffff) if hi == B else v


def fix_u32(buf, off):
    struct.pack_into('<I', buf, off, swap_id(struct.unpack_from('<I', buf, off)[0]))


def fix_value(buf, off):  # Res_value: u16 size, u8 res0, u8 dataType, u32 data
    if buf[off + 3] in REF_TYPES:
        fix_u32(buf, off + 4)


def chunks(buf, start, end):
    while start + 8 <= end:
        ctype, hsize, size = struct.unpack_from('<HHI', buf, start)
        yield start, ctype, hsize, size
        start += size


def fix_table(buf):
    _, hsize, size = struct.unpack_from('<HHI', buf, 0)
    for pkg, ctype, phsize, psize in chunks(buf, hsize, size):
        if ctype != 0x0200 or struct.unpack_from('<I', buf, pkg + 8)[0] != 0x7f:
            continue
        type_strings = pkg + struct.unpack_from('<I', buf, pkg + 8 + 4 + 256)[0]
        offsets = type_strings + struct.unpack_from('<H', buf, type_strings + 2)[0]
        a, b = offsets + 4 * ((A & 0xff) - 1), offsets + 4 * ((B & 0xff) - 1)
        va, vb = struct.unpack_from('<I', buf, a)[0], struct.unpack_from('<I', buf, b)[0]
        struct.pack_into('<I', buf, a, vb)
        struct.pack_into('<I', buf, b, va)
        for c, t, h, s in chunks(buf, pkg + phsize, pkg + psize):
            if t not in (0x0201, 0x0202):
                continue
            tid = buf[c + 8]
            buf[c + 8] = (B & 0xff) if tid == (A & 0xff) else (A & 0xff) if tid == (B & 0xff) else tid
            if t == 0x0202:
                continue
            count, entries = struct.unpack_from('<II', buf, c + 12)
            for i in range(count):
                eo = struct.unpack_from('<I', buf, c + h + 4 * i)[0]
                if eo == 0xffffffff:
                    continue
                e = c + entries + eo
                esize, flags = struct.unpack_from('<HH', buf, e)
                if flags & 1:  # a bag: parent, count, then (name, Res_value) pairs
                    fix_u32(buf, e + 8)
                    n = struct.unpack_from('<I', buf, e + 12)[0]
                    for k in range(n):
                        fix_u32(buf, e + esize + 12 * k)
                        fix_value(buf, e + esize + 12 * k + 4)
                else:
                    fix_value(buf, e + esize)


def fix_xml(buf):
    _, hsize, size = struct.unpack_from('<HHI', buf, 0)
    for c, t, h, s in chunks(buf, hsize, size):
        if t == 0x0180:  # resource map: attr ids
            for off in range(c + h, c + s, 4):
                fix_u32(buf, off)
        elif t == 0x0102:  # start element
            ext = c + h
            astart, asize, acount = struct.unpack_from('<HHH', buf, ext + 8)
            for k in range(acount):
                fix_value(buf, ext + astart + k * asize + 12)
        elif t == 0x0104:  # cdata
            fix_value(buf, c + h + 4)


def main(ap, rdir):
    tmp = ap + '.tmp'
    with zipfile.ZipFile(ap) as zin, zipfile.ZipFile(tmp, 'w') as zout:
        for info in zin.infolist():
            data = bytearray(zin.read(info))
            if info.filename == 'resources.arsc':
                fix_table(data)
            elif info.filename.endswith('.xml') and data[:2] == b'\x03\x00':
                fix_xml(data)
            zout.writestr(info, bytes(data))
    os.replace(tmp, ap)
    pat = re.compile(r'0x(7f0[13])([0-9a-f]{4})')
    for root, _, files in os.walk(rdir):
        for f in files:
            if f == 'R.java':
                p = os.path.join(root, f)
                src = open(p).read()
                src = pat.sub(lambda m: '0x' + ('7f03' if m.group(1) == '7f01' else '7f01') + m.group(2), src)
                open(p, 'w').write(src)


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])

#!/usr/bin/env bash
# Android resources for a plain-Maven build with Debian's aapt (v1) and its API 29 framework-res.
# usage: aapt.sh ANDROID_ALL_JAR [EXTRA_R_PACKAGES, as a:b:c]
#  1. each AAR that Maven copied to target/aar/: classes.jar (+ libs/*.jar) into target/classes,
#     res/ into the aapt run, after rewriting the aapt2-only syntax that aapt v1 rejects;
#  2. target/android-stub.apk: a package "android" with the public framework resources added in
#     API 30+ (android:lStar, @android:color/system_*, ...) and their ids from android-all's android.R;
#  3. aapt -> target/resources.ap_ (type ids 1 and 3 swapped after it, see swap-types.py), R.java for the app package and EXTRA_R_PACKAGES, and a small R
#     for every other AAR package whose nested classes extend the app's (same ids, little to compile).
set -euo pipefail
cd "$(dirname "$0")/.."
FW=/usr/share/android-framework-res/framework-res.apk ap=target/resources.ap_ gen=target/generated-sources/r
[ -f $ap ] && [ -z "$(find pom.xml build src/main/res src/main/AndroidManifest.xml src/main/assets target/aar -newer $ap | head -n1)" ] && exit 0

res=(-S src/main/res) pkgs=()
mkdir -p target/classes
for aar in target/aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d target/classes; done
  if [ -d "$d/res" ]; then
    # inline <macro>s; <id name=x/> -> <item type="id" name=x/>; no format on an android: attr
    # reference; a % dimen is a fraction; @id/x used before the @+id/x that defines it -> @+id/x
    macros=$(find "$d/res" -path '*/values*.xml' -exec cat {} + |
             sed -n -E 's#.*<macro name="([^"]+)">([^<]*)</macro>.*#s|@macro/\1(["<])|\2\\1|g#p')
    find "$d/res" -name '*.xml' -exec sed -i -E -e "$macros" -e '/<macro /d' \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr (format="[^"]*" )?name="(android:[^"]+)"( format="[^"]*")?#<attr name="\2"#g' \
      -e 's#<dimen name="([^"]+)">([^<]*%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#' \
      -e 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1))
done

s=target/android-stub; mkdir -p $s/res/values
echo '<manifest package="android"/>' > $s/AndroidManifest.xml
javap -constants -cp "$1" 'android.R$attr' 'android.R$color' 'android.R$dimen' 'android.R$string' \
    'android.R$style' 'android.R$bool' 'android.R$integer' 'android.R$array' 'android.R$drawable' 'android.R$id' |
  awk 'NR==FNR { pub29[$1]=1; next }
    /^public final class android\.R\$/ { t=$4; sub(/.*\$/, "", t); next }
    / static final int .* = / { n=$5; id=sprintf("0x%08x", $7); if (id in pub29) next
      if (t=="attr") d="<attr name=\"" n "\"/>"
      else if (t=="style") { gsub(/_/, ".", n); d="<style name=\"" n "\" parent=\"\"/>" }
      else if (t=="array") d="<array name=\"" n "\"/>"
      else if (t=="id") d="<item type=\"id\" name=\"" n "\"/>"
      else d="<" t " name=\"" n "\">" v[t] "</" t ">"
      print d "<public type=\"" t "\" name=\"" n "\" id=\"" id "\"/>" }
    BEGIN { print "<resources>"; split("color #000 dimen 0dp string x bool false integer 0 drawable #000", kv, " ")
            for (i=1; i<12; i+=2) v[kv[i]]=kv[i+1] }
    END { print "</resources>" }' \
    <(aapt dump resources $FW | sed -n -E 's/.*spec resource (0x01[0-9a-f]{6}) .*flags=0x4.*/\1/p') - \
  > $s/res/values/stub.xml
aapt package -f -x -M $s/AndroidManifest.xml -S $s/res -F $s.apk

rm -rf $gen && mkdir -p $gen
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -I $FW -I $s.apk \
  ${2:+--extra-packages "$2"} -J $gen -F $ap \
  2> >(grep -v -e '^ResourceType W' -e '^warning: Package not found for resource #01' >&2)
python3 build/swap-types.py $ap $gen
app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n1)
sed -i 's/public static final class /public static class /' $gen/${app//.//}/R.java
types=$(sed -n 's/.*public static class \([a-z]*\) .*/\1/p' $gen/${app//.//}/R.java)
for p in "${pkgs[@]}"; do
  f=$gen/${p//.//}/R.java; [ -f $f ] && continue; mkdir -p ${f%/R.java}
  { echo "package $p; public final class R {"
    for t in $types; do echo "  public static class $t extends $app.R.$t {}"; done; echo "}"; } > $f
done

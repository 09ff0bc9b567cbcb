package com.draveto.module.smartad;

/**
 * Base of a loaded ad item that a provider keeps in its lists.
 */
public class AdItem {
}

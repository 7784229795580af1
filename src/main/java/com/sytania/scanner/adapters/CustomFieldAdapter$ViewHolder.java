package com.sytania.scanner.adapters;

/**
 * Empty abstract class that the view binding constructor takes as its target.
 */
abstract class CustomFieldAdapter$ViewHolder {
}

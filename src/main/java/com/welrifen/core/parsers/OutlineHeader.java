/*
 * Outline subtype with no members of its own; only its type differs.
 */
package com.welrifen.core.parsers;

public class OutlineHeader extends Outline {
}

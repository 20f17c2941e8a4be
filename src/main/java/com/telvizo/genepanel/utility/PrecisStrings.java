package com.telvizo.genepanel.utility;

/**
 * Holder of the variant summary texts; it has none of its own.
 */
public class PrecisStrings {
}

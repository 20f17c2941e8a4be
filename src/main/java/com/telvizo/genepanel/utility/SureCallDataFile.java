package com.telvizo.genepanel.utility;

/**
 * A job data file as a program creates it.
 */
public class SureCallDataFile extends AbstractSureCallDataFile {
}

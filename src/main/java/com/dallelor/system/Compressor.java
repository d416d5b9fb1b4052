package com.dallelor.system;

/**
 * This class provides methods for compressing and extracting data.
 */
public class Compressor {

	/**
	 * Uses an inflate algorithm to extract the given data.
	 *
	 * @param data The compressed data.
	 * @return The extracted data or null on failure.
	 */
	public static native byte[] inflate(byte[] data);

	/**
	 * Uses a deflate algorithm to compress the given data.
	 *
	 * @param data The data to be compressed.
	 * @return The compressed data or null on failure.
	 */
	public static native byte[] deflate(byte[] data);
}

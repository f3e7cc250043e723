/*
 * Holds fixed string constants: a default key fetched once from KeyProvider, and nineteen opaque
 * text values that no code in this class reads, decodes or changes.
 */
package app.config;

import com.pelvelor.gm.x.utils.KeyProvider;

public class AppConstants {
	/**
	 * Runs when the class initializes; the cipherText fields are compile-time constants that are
	 * inlined where they are used, so reading only those fields never triggers this call.
	 */
	public static final String defaultKey = KeyProvider.getDefaultKey();

	/**
	 * Each value is used exactly as written, so any changed character changes what every reader
	 * receives.
	 */
	public static final String cipherText01 = "/bj2fqF9O3cmQO/1dHOkmi0R840C05I54TFOFWrfIM0=";

	public static final String cipherText02 = "1yEw+yKB5HcThsPH+kfbyA==";
	public static final String cipherText03 = "GXoRVwIF28kURMbJycW/cg==";
	public static final String cipherText04 = "arSGeeopToFQpzChlt5eUg==";
	public static final String cipherText05 = "7hyW5WRfGBkVXt5KCqhwjQ==";
	public static final String cipherText06 = "AeGC3WrCUrLXnCGwskxwbA==";
	public static final String cipherText07 = "SaUyicIlRYmrN5lLjqYFQw==";
	public static final String cipherText08 = "pVNu1nevlzSWIq+nSv5KXw==";
	public static final String cipherText09 = "3kozWlP2bdWSljL77oCrCg==";
	public static final String cipherText10 = "2nhW8lJxv1SCHNe6zzASHg==";
	public static final String cipherText11 = "aUWT7O5z3jDYHHw277JoRw==";
	public static final String cipherText12 = "HWkdGPhyAJRqRHoC+Px0AA==";
	public static final String cipherText13 = "wbbmlZmOQiQhGLSFW/k1PA==";
	public static final String cipherText14 = "BiJPH9t8tbLZYI1AduODqw==";
	public static final String cipherText15 = "CuYIQ5odxhkfVONRLqMbqg==";
	public static final String cipherText16 = "v5+QklCDPvPzKdAwdLPoqg==";
	public static final String cipherText17 = "5jqeRyiFxwMos+v+qUpeqA==";
	public static final String cipherText18 = "LFwSb0vi5vfGiuF3IVj+GQ==";

	public static final String cipherText19 = "ijIXRv/2tXSKk+Q3J4pZuasASu0G5hPmwUV/Wx53NQ0=";

}

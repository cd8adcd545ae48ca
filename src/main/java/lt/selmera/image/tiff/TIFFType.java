package lt.selmera.image.tiff;

/**
 * A simple enum that specifies TIFF encoder ColorSpace.
 */
public enum TIFFType {

    RGB, CMYK;

    /**
     * Static switch checked by the encoders; off by default.
     */
    public static boolean enabled = false;
}

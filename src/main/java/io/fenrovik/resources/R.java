package io.fenrovik.resources;

/**
 * Wrapper class for Android resource ids
 */
public final class R
{

    private R() {}

    public static final class mipmap
    {
        private mipmap() {}

        public static final int ic_launcher = 0x7f0a0002;
    }
}

package com.veldelio.rubikcubehelper.core.util;

/**
 * The newer code's name for the app's log4j wrapper, com.veldelio.rubikcubehelper.Log2.
 */
public class Log2 extends com.veldelio.rubikcubehelper.Log2 {

    private final boolean enabled;

    public Log2(Class cl) {
        this(cl, true);
    }

    /**
     * @param enabled false drops every entry of this logger
     */
    public Log2(Class cl, boolean enabled) {
        super(cl);
        this.enabled = enabled;
    }

    @Override
    public void i(String info) {
        if (enabled) super.i(info);
    }

    @Override
    public void e(String error) {
        if (enabled) super.e(error);
    }
}

package com.fenreren.product;

/**
 * Build options: the flags set for a build, taken over from the given defaults.
 */
public class BuildOptions {
    private int flags ;

    public BuildOptions(BuildOptions defaults) {
        if (defaults != null) flags = defaults.flags ;
    }

    public void setFlags(int flags) {
        this.flags = flags ;
    }
}

package com.welrarix.sf.rms.base;

import java.util.List;

/**
 * A list of ids handed to a statement as one parameter.
 */
public class CommonCuids {
    private List<String> cuids;

    public List<String> getCuids() {
        return cuids;
    }

    public void setCuids(List<String> cuids) {
        this.cuids = cuids;
    }
}

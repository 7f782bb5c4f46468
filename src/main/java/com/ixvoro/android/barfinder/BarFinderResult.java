/*
 * Holds the outcome of one search: whether any code was read, and the list of predictions, which
 * decoders may change in place.
 */
package com.ixvoro.android.barfinder;

import java.util.Arrays;
import java.util.List;

public final class BarFinderResult {
    public boolean found;
    public List<BarFinderPrediction> predictions;

    public BarFinderResult(boolean found, BarFinderPrediction[] predictions) {
        this.found = found;
        // Arrays.asList returns a fixed-size list backed by the array: set works, while add and
        // remove throw UnsupportedOperationException. A null array throws NullPointerException.
        this.predictions = Arrays.asList(predictions);
    }

    public List<BarFinderPrediction> getPredictions() {
        return predictions;
    }

    public boolean isFound() {
        return found;
    }

    public void setFound(boolean found) {
        this.found = found;
    }

    public void setPredictions(List<BarFinderPrediction> predictions) {
        this.predictions = predictions;
    }
}

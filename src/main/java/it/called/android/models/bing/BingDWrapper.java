package it.called.android.models.bing;

import java.util.ArrayList;
import java.util.List;

/**
 * The "d" object of an image search answer. Field names are the JSON keys.
 */
public class BingDWrapper {
    private List<BingResult> results = new ArrayList<>();
    /**
     * Url of the next page, carrying its $skip; null on the last page.
     */
    private String __next;

    public List<BingResult> getResults() {
        return results;
    }

    public String get__next() {
        return __next;
    }
}

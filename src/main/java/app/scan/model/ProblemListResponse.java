/*
 * Wraps the JSON response whose data key holds the list of problem groups.
 */
package app.scan.model;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class ProblemListResponse {


    @SerializedName("data")
    private List<CorpProblemGroup> data;

    @Nullable
    public final List<CorpProblemGroup> getData() {
        return data;
    }
}

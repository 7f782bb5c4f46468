/*
 * Holds one JSON group from the problem list: a corpType number and the problem types under it,
 * read from corptype and probleminfolist.
 */
package app.scan.model;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class CorpProblemGroup {
    @SerializedName("corptype")
    private int corpType;

    @SerializedName("probleminfolist")
    private List<ProblemType> problemInfos;

    public final int getCorpType() {
        return corpType;
    }

    @Nullable
    public final List<ProblemType> getProblemInfos() {
        return problemInfos;
    }
}

/*
 * Mutable filter state read by SignFilter.filter: a keyword for bill codes, selected courier
 * companies, label type ids and sign/dispatch flags. The getters do not follow the field names:
 * getQueries returns itemFilters, getCounts returns queries and getItemFilters returns counts. As
 * a result, SignFilter's company pass reads itemFilters and its flag pass reads queries.
 */
package sign.query;

import courier.CourierCompany;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class FilterInfo {

    public final List< Integer > typeIds           = new ArrayList<>();
    // 待签收、待派件筛选
    public final List< SignFlag > queries          = new ArrayList<>();
    public final List< CourierCompany > itemFilters = new ArrayList<>();
    public final List< CourierCompany > excludeFilters = new ArrayList<>();
    public final HashMap<String, Integer> counts = new HashMap<>();
    public String keyword = "";

    public final List<Integer> getTypeIds() { return typeIds; }

    public final List<CourierCompany> getQueries() { return itemFilters; }

    public final HashMap<String, Integer> getItemFilters() { return counts; }

    public final List<CourierCompany> getExcludeFilters() { return excludeFilters; }

    public final List<SignFlag> getCounts() { return queries; }

    public final String getKeyword() { return keyword; }

    public final void setKeyword(String keyword) {
        // Rejects null with an exception, so keyword is never null once set.
        Intrinsics.checkNotNullParameter(keyword, "<set-?>");
        this.keyword = keyword;
    }

    public enum SignFlag {
        // 待签收
        TO_SIGN(0, "待签收"),
        // 待派件
        TO_DISPATCH(1, "待派件");

        public final int code;

        /**
         * desc is accepted but not stored; only code is kept, and SignFilter tests for codes 0 and
         * 1.
         */
        SignFlag(int code, String desc) {
            this.code = code;
        }

        public final int getCode() {
            return this.code;
        }
    }
}

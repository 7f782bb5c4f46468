/*
 * A fixed catalogue of courier companies, each holding a numeric id, a name, a display label, an
 * icon resource and an enabled flag. Two derived lists hang off it. The main list is fixed and
 * built at class load. The active list is computed lazily by ActiveCompanyLoader, which filters
 * values() on isEnabled. The Companion gives callers the same lists through instance methods, and
 * asking it for the active list triggers the lazy computation.
 */
package courier;

import com.gp.android.prirobex.R;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public enum CourierCompany {
    /**
     * Every constant passes false with mask 16, so the defaulting constructor makes enabled true
     * for all of them. Ids are not contiguous: 14 is skipped and OTHER uses -10, so an id can't
     * serve as an array index or an ordinal.
     */
    BEX(0, "BEX", "百世快递", R.drawable.icon_best, false, 16, null),
    BKY(1, "BKY", "BKY", R.drawable.icon_best, false, 16, null),
    EC(2, "EC", "EC", R.drawable.icon_best, false, 16, null),
    ZCJB(3, "ZCJB", "ZCJB", R.drawable.icon_best, false, 16, null),
    ServiceUser(4, "ServiceUser", "ServiceUser", R.drawable.icon_best, false, 16, null),
    Dolphin(5, "Dolphin", "Dolphin User", R.drawable.icon_best, false, 16, null),
    ZTO(6, "ZTO", "中通快递", R.drawable.icon_zto, false, 16, null),
    YTO(7, "YTO", "圆通快递", R.drawable.icon_yto, false, 16, null),
    STO(8, "STO", "申通快递", R.drawable.icon_sto, false, 16, null),
    YunDa(9, "YunDa", "韵达快递", R.drawable.icon_yd, false, 16, null),
    EMS(10, "EMS", "邮政快递", R.drawable.icon_youzheng, false, 16, null),
    TianTian(11, "TianTian", "天天快递", R.drawable.icon_tt, false, 16, null),
    SF(12, "SF", "顺丰快递", R.drawable.icon_sf, false, 16, null),
    JT(13, "JT", "极兔快递", R.drawable.icon_jt, false, 16, null),
    FW(15, "FW", "丰网速运", R.drawable.icon_fw, false, 16, null),
    OTHER(-10, "OTHER", "其他快递", R.drawable.icon_other, false, 16, null);

    public static final Companion Companion = new Companion(null);

    /**
     * Builds a new array on each call, in declaration order. A caller that changes it affects no
     * other caller.
     */
    public static final CourierCompany[] getAllCompanies() {
        return new CourierCompany[]{BEX, BKY, EC, ZCJB, ServiceUser, Dolphin, ZTO, YTO, STO, YunDa, EMS, TianTian, SF, JT, FW,
                OTHER};
    }

    public static final List<CourierCompany> getMainCompanies() {
        return mainCompanies;
    }

    public static final Lazy<List<CourierCompany>> getActiveCompaniesLazy() {
        return activeCompanies;
    }

    /**
     * The loader doesn't run until the first getValue. Kotlin's default lazy mode synchronises
     * that first computation, and every later call returns the same list.
     */
    public static final Lazy<List<CourierCompany>> activeCompanies = LazyKt.lazy(ActiveCompanyLoader.INSTANCE);

    /**
     * A hand-picked subset in this order. It leaves out BKY, EC, ZCJB, ServiceUser, Dolphin, SF
     * and OTHER, and it doesn't follow the enabled flags.
     */
    public static final List<CourierCompany> mainCompanies = CollectionsKt.listOf(new CourierCompany[]{BEX, ZTO, YTO, STO,
            YunDa, EMS, TianTian, JT, FW});

    public final int id;
    public final String name;
    public final String label;
    public final int iconRes;
    public final boolean enabled;

    private CourierCompany(int id, String name, String label, int iconRes, boolean enabled) {
        this.id = id;
        this.name = name;
        this.label = label;
        this.iconRes = iconRes;
        this.enabled = enabled;
    }

    // Kotlin default-argument constructor: bit 0x10 marks enabled as defaulted to true.
    private CourierCompany(int id, String name, String label, int iconRes, boolean enabled, int defaultsMask,
            DefaultConstructorMarker marker) {
        // Example: mask 16 gives 16 & 0x10 = 16, which is non-zero, so enabled becomes true
        // whatever was passed. A mask of 0 would keep the passed value.
        this(id, name, label, iconRes, (defaultsMask & 0x10) != 0 ? true : enabled);
    }

    public final String getName() {
        return name;
    }

    public final String getLabel() {
        return label;
    }

    public final int getIconRes() {
        return iconRes;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /** Name most callers use for {@link #getId()}. */
    public final int getTypeCode() {
        return id;
    }

    public final int getId() {
        return id;
    }

    public static final class Companion {
        public Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final List<CourierCompany> getMainList() {
            return CourierCompany.getMainCompanies();
        }

        /**
         * The first call here forces ActiveCompanyLoader to run. Later calls return the cached
         * list.
         */
        public final List<CourierCompany> getActiveCompanyList() {
            return CourierCompany.getActiveCompaniesLazy().getValue();
        }

        public final List<CourierCompany> getActiveCompanies() {
            return getActiveCompanyList();
        }
    }
}

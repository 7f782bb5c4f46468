/*
 * Maps a bill code to a courier company by trying one format validator per company in a fixed
 * order and taking the first one that accepts; it returns null when none accepts.
 * isValidTrackingNo builds on this: a recognised code is valid, and an unrecognised one can still
 * pass a general format and length check.
 */
package app.scan2;

import androidx.annotation.Nullable;

import com.gp.android.prirobex.core.AppManager;

import app.ext.AppExtKt;

import courier.CourierCompany;

import kotlin.jvm.internal.Intrinsics;

/**
 * 快递公司解析器。
 * 根据快递单号格式自动识别快递公司。
 */
public final class CompanyResolver {

    // region Constructor

    /**
     * 构造函数。
     *
     * @param appManager 应用管理器
     */
    public CompanyResolver(AppManager appManager) {
        // appManager is only null-checked and never stored, so resolution depends on the static
        // validator instances alone.
        Intrinsics.checkNotNullParameter(appManager, "appManager");
    }

    // endregion Constructor

    // region Public Methods

    /**
     * 根据单号解析快递公司。
     * 按顺序判断：BEX → ZTO → YTO → STO → YunDa → EMS → TianTian → SF → JT
     *
     * @param billCode 快递单号
     * @return 解析出的快递公司，无法识别时返回 null
     */
    @Nullable
    public CourierCompany resolveCompany(@Nullable String billCode) {
        // The order decides the result when several formats accept the same code. For example, a
        // code accepted by both the BEX and the ZTO validators resolves to BEX, because no later
        // validator is tried after a match.
        boolean isBEX = TravelDocValidator.LuhnNumberValidator.INSTANCE.isValidIssuerNumber(billCode);
        if (isBEX) {
            return CourierCompany.BEX;
        } else {
            boolean isZTO = TravelDocValidator.SeriesPrefixValidator12.INSTANCE.isValidSeriesPrefix12(billCode);
            if (isZTO) {
                return CourierCompany.ZTO;
            } else {
                boolean isYTO = TravelDocValidator.MixedFormatValidator.INSTANCE.isValidMixedFormat(billCode);
                if (isYTO) {
                    return CourierCompany.YTO;
                } else {
                    boolean isSTO = TravelDocValidator.NumberPrefixValidator.INSTANCE.isValidNumberPrefix(billCode);
                    if (isSTO) {
                        return CourierCompany.STO;
                    } else {
                        boolean isYunDa = TravelDocValidator.ThirteenDigitValidator.INSTANCE.isValidThirteenDigit(billCode);
                        if (isYunDa) {
                            return CourierCompany.YunDa;
                        } else {
                            boolean isEMS = TravelDocValidator.AlphaNumericIdValidator.INSTANCE.isValidAlphaNumericId(billCode);
                            if (isEMS) {
                                return CourierCompany.EMS;
                            } else {
                                boolean isTianTian = TravelDocValidator.TwelveDigitPrefixValidator.INSTANCE.isValidTwelveDigitPrefix(billCode);
                                if (isTianTian) {
                                    return CourierCompany.TianTian;
                                } else {
                                    boolean isSF = TravelDocValidator.TravelDocCodeValidator.INSTANCE.isValidTravelDocCode(billCode);
                                    if (isSF) {
                                        return CourierCompany.SF;
                                    } else {
                                        boolean isJT = TravelDocValidator.JtFormatValidator.INSTANCE.isValidJtFormat(billCode);
                                        if (isJT) {
                                            return CourierCompany.JT;
                                        } else {
                                            // null means none of the nine validators accepted the
                                            // code.
                                            return null;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断单号是否有效。
     *
     * @param billCode 快递单号
     * @return 是否有效
     */
    public boolean isValidTrackingNo(@Nullable String billCode) {
        // Resolution runs first, so a recognised code is valid without the fallback checks.
        // isEmpty guards the length calls below against null.
        boolean valid = this.resolveCompany(billCode) != null;
        boolean isEmpty = billCode == null || billCode.length() == 0;

        // An unrecognised code passes only if it is non-empty, accepted by AppExtKt.isCodeValid,
        // and 8 to 29 characters long. Example: a 7-character code fails, a 12-character code
        // passes if isCodeValid agrees, and a 30-character code fails because the upper bound is
        // exclusive.
        return valid || (!isEmpty
                ? // 无法识别时，验证单号格式：有效且长度在[8, 30)
                ((!AppExtKt.isCodeValid(billCode) || billCode.length() < 8) ? false : billCode.length() < 30)
                : false);
    }

    // endregion Public Methods
}

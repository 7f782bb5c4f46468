/*
 * A Kotlin function object that builds the list of enabled CourierCompany constants.
 * CourierCompany wraps its single INSTANCE in a lazy holder, so the filtering runs only on first
 * access.
 */
package courier;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ActiveCompanyLoader extends Lambda<List<CourierCompany>> implements Function0<List<CourierCompany>> {
    public static final ActiveCompanyLoader INSTANCE = new ActiveCompanyLoader();

    public ActiveCompanyLoader() {
        // Arity 0 matches Function0, a function that takes no arguments.
        super(0);
    }

    @Override
    public final List<CourierCompany> invoke() {
        CourierCompany[] companies = CourierCompany.values();
        ArrayList<CourierCompany> list = new ArrayList<CourierCompany>();
        CourierCompany[] candidates = companies;
        for (int len = candidates.length, i = 0; i < len; i++) {
            CourierCompany it = candidates[i];
            // Keeps values() order. Every constant is built with defaults mask 16, which forces
            // enabled to true, so all of them currently pass.
            if (it.isEnabled()) {
                list.add(it);
            }
        }
        return list;
    }
}

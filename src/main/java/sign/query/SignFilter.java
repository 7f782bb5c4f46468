/*
 * Narrows a list of DeliveryItem records in four passes, each feeding the next. The first keeps
 * items whose bill code contains the keyword, case-sensitively. The second keeps items whose first
 * company type matches any selected company, and the third keeps items carrying a label id equal
 * to a selected type id. When useSignFlags is set, the last keeps items not yet signed or
 * dispatched according to the selected flags. A pass with an empty selection passes its input on
 * unchanged. The input list is only read, and the returned list is new.
 */
package sign.query;

import courier.CourierCompany;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import label.DeliveryLabel;
import kotlin.text.StringsKt;

public final class SignFilter {

    public static final List<DeliveryItem> filter(
            FilterInfo filterInfo, List<DeliveryItem> dataList, boolean useSignFlags) {

        // Both checks throw on a null argument; FilterInfo's lists are final fields initialised at
        // construction, so they are never null.
        Intrinsics.checkNotNullParameter(filterInfo, "filterInfo");
        Intrinsics.checkNotNullParameter(dataList, "dataList");

        List< DeliveryItem > result = new ArrayList<>();
        Set< DeliveryItem > unfinished = new HashSet<>();
        List< DeliveryItem > matched = new ArrayList<>();
        ArrayList< DeliveryItem > waybills = new ArrayList();
        // Keyword pass: items with a null bill code are dropped, matching is case-sensitive
        // (ignoreCase false), and input order is kept.
        for (  DeliveryItem element : dataList ) {
            String billCode = element.getBillCode();
            boolean contains = billCode != null && StringsKt.contains(billCode, filterInfo.getKeyword(), false);
            if (contains) {
                waybills.add(element);
            }
        }

        // getQueries returns FilterInfo.itemFilters, the selected courier companies.
        if (filterInfo.getQueries().isEmpty()) {
            matched.addAll(waybills);
        } else {
            Collection<DeliveryItem> conditions = new ArrayList<>();
            for ( DeliveryItem delivery : waybills ) {
                List< CourierCompany > queries = filterInfo.getQueries();
                // 运单的首个公司类型命中任一筛选条件即保留
                boolean all = true;
                if (queries instanceof Collection && queries.isEmpty()) {
                    all = false;
                } else {
                    Iterator<CourierCompany> queryIterator = queries.iterator();

                    CourierCompany condition;
                    Integer firstCorpType;
                    boolean found;
                    // Walks the selected companies until one matches. A match sets found, and the
                    // continue jumps to the loop test, leaving all true; running out of companies
                    // sets all to false. For example, corp types [3, 7] match a company with type
                    // code 3 but not one with 7.
                    do {
                        if (!queryIterator.hasNext()) {
                            all = false;
                            break;
                        }
                        condition = queryIterator.next();
                        List<Integer> corpTypeList = delivery.getCorpTypeList();
                        if (corpTypeList != null) {
                            // Only the first corp type is checked; a null or empty list never
                            // matches.
                            firstCorpType = CollectionsKt.firstOrNull(corpTypeList);
                            int typeCode = condition.getTypeCode();
                            if (firstCorpType != null && firstCorpType == typeCode) {
                                found = true;
                                continue;
                            }
                        }

                        found = false;
                    } while(!found);
                }

                if (all) {
                    conditions.add(delivery);
                }
            }

            matched.addAll(conditions);
        }
        // Type-id pass: a null or empty type id list copies the company-pass result unchanged.
        Collection conditions = filterInfo.getTypeIds();
        boolean noConditions = true;
        Iterator iterator;
        if (conditions != null && !conditions.isEmpty()) {
            noConditions = false;
        }

        if (noConditions) {
            result.addAll(matched);
        } else {
            // A delivery is added once, under the first type id found among its label ids,
            // grouped in type-id order.
            for (iterator = filterInfo.getTypeIds().iterator(); iterator.hasNext();) {
                int typeId = ((Number)iterator.next()).intValue();
                Iterator deliveryIterator = matched.iterator();

                while(deliveryIterator.hasNext()) {
                    DeliveryItem delivery = (DeliveryItem)deliveryIterator.next();
                    Collection interceptList = delivery.getInterceptList();
                    boolean noIntercepts = true;
                    if (interceptList != null && !interceptList.isEmpty()) {
                        noIntercepts = false;
                    }
                    // Deliveries with a null or empty intercept list never reach result in this
                    // pass.
                    if (!noIntercepts) {
                        Iterable labels = delivery.getInterceptList();
                        Intrinsics.checkNotNull(labels);
                        Iterable<DeliveryLabel> labelList = labels;
                        Collection<Integer> target = new ArrayList();
                        // Label ids are rebuilt for each type id, and null ids are skipped.
                        for (Object element : labelList) {
                            DeliveryLabel label = (DeliveryLabel)element;
                            Integer labelId = label.getLabelId();
                            if (labelId != null) {
                                target.add(labelId);
                            }
                        }
                        List<Integer> ids = (List<Integer>) target;
                        // The contains check stops a second copy when several type ids match one
                        // delivery. For example, type ids [5, 9] and labels {9, 5} add the
                        // delivery once, in the 5 group.
                        if (ids.contains(typeId) && !result.contains(delivery)) {
                            result.add(delivery);
                        }
                    }
                }
            }
        }

        // getCounts returns FilterInfo.queries, the SignFlag selection.
        conditions = filterInfo.getCounts();
        noConditions = true;
        if (conditions != null && !conditions.isEmpty()) {
            noConditions = false;
        }

        // Flags apply only when useSignFlags is true; otherwise result is returned as it
        // stands.
        if (!noConditions && useSignFlags) {
            // 保留尚未完成对应签收/派件状态的运单
            for (FilterInfo.SignFlag signFlag : filterInfo.getCounts()) {
                iterator = result.iterator();
                while(iterator.hasNext()) {
                    DeliveryItem waybill = (DeliveryItem)iterator.next();
                    // A null sign or dispatch flag counts as not done, since only Boolean.TRUE is
                    // excluded; with both flags selected, an item missing either one is kept.
                    if (signFlag.getCode() == 0 && !Intrinsics.areEqual(waybill.getHasSign(), Boolean.TRUE)) {
                        unfinished.add(waybill);
                    }
                    if (signFlag.getCode() == 1 && !Intrinsics.areEqual(waybill.getHasDispatch(), Boolean.TRUE)) {
                        unfinished.add(waybill);
                    }
                }
            }
            // The set keeps an item matched under both flags only once, per DeliveryItem's equals
            // and hashCode. The returned order follows HashSet iteration, not result's order.
            return CollectionsKt.toList(unfinished);
        }

        return result;
    }
}

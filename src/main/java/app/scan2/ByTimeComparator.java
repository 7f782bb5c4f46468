/*
 * Orders scan records newest first, with records that have no scan time placed last, by comparing
 * the second argument's millis against the first's.
 */
package app.scan2;

import java.util.Comparator;

import app.scan.model.BaseScanRecord;

import org.joda.time.DateTime;

// 按扫描时间倒序，无时间的排在最后
public final class ByTimeComparator<T> implements Comparator {
      @Override
      public final int compare(Object p1, Object p2) {
         DateTime firstValue = ((BaseScanRecord) p2).getScanTime();
         Long firstParam = firstValue == null ? null : Long.valueOf(firstValue.getMillis());
         DateTime secondValue = ((BaseScanRecord) p1).getScanTime();
         return compareNullsFirst(firstParam, secondValue == null ? null : Long.valueOf(secondValue.getMillis()));
      }

      /**
       * Null counts as smallest. Because compare passes p2 first, a p2 with no time and a p1 with
       * a time gives -1, so p1 sorts ahead.
       */
      private static int compareNullsFirst(Long first, Long second) {
         if (first == null) return second == null ? 0 : -1;
         if (second == null) return 1;
         return first.compareTo(second);
      }
   }

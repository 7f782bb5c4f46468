/*
 * Returns an empty list of required converter classes for this DAO.
 */
package app.db;

import java.util.Collections;
import java.util.List;

public final class ConverterlessDaoImpl implements ConvertibleDao {
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

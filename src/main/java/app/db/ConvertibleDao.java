package app.db;

/**
 * Marks a DAO whose type converters the database lists; it has no members.
 */
public interface ConvertibleDao {
}

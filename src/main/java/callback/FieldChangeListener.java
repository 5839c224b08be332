package callback;

/**
 * Told when a card field is renamed (old name, new name) and when a field is added or removed.
 */
public interface FieldChangeListener {
    void onFieldUpdated(String oldField, String newField);

    void onFieldChanged(String field, boolean add);
}

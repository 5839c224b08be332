package callback;

/**
 * Told the position of the card style template or background that the user picked.
 */
public interface StyleSelectListener {
    void onSelected(int position);
}

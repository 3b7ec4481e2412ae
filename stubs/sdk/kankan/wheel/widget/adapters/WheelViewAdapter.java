// Stand-in for the kankan wheel widget (not served on Maven Central): what a WheelView reads from
// its adapter, the item count and each item's text.
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {

    int getItemsCount();

    CharSequence getItemText(int index);
}

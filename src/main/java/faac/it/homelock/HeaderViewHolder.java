/*
 * Holds the single name text view found in an inflated header row, so the adapter can set its
 * label.
 */
package faac.it.homelock;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView name;
    public HeaderViewHolder(View view) {
        super(view);
        name = view.findViewById(R.id.name);
    }
}

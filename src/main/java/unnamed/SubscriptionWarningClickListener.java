/*
 * When a subscription row is clicked, stores its id as the fragment's selectedIndex and shows the
 * matching price warning in the given TextView. BuyDialogClickListener later turns selectedIndex
 * into the product suffix.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.altevo.navigator.mapmanager.BuyDialogFragment;
import com.altevo.navigator_pro_truck.R;

public final class SubscriptionWarningClickListener implements AdapterView.OnItemClickListener {
    public final BuyDialogFragment fragment;
    public final String[] prices;
    public final TextView warning;

    public SubscriptionWarningClickListener(BuyDialogFragment buyDialogFragment, TextView textView, String[] prices) {
        this.fragment = buyDialogFragment;
        this.warning = textView;
        this.prices = prices;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        BuyDialogFragment buyDialogFragment = this.fragment;
        TextView textView = this.warning;
        String[] prices = this.prices;
        // The row id is used, not the position, and it is narrowed to int.
        buyDialogFragment.selectedIndex = (int) id;
        int index = buyDialogFragment.selectedIndex;
        // Index 0 formats the yearly warning with prices[0], 1 the quarterly warning with
        // prices[1], and 2 the monthly warning with prices[2]. Any other id leaves the text
        // unchanged. prices must hold an entry at the chosen index.
        if (index != 0) {
            if (index != 1) {
                if (index == 2) {
                    textView.setText(String.format(buyDialogFragment.getString(R.string.ashop_subscription_traffic_monthly_warning_statement), prices[2]));
                    return;
                }
                return;
            }
            textView.setText(String.format(buyDialogFragment.getString(R.string.ashop_subscription_traffic_quarterly_warning_statement), prices[1]));
            return;
        }
        textView.setText(String.format(buyDialogFragment.getString(R.string.ashop_subscription_traffic_yearly_warning_statement), prices[0]));
    }
}

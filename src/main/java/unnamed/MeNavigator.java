/*
 * Opens the screens reachable from MeFragment, launching each through the fragment's host
 * activity. openAdvance goes to phone login with request code 201901 when no user is logged in.
 * openSetPlan uses request code 11 on the activity, so the result arrives in the activity's
 * onActivityResult. switchToTaskTab is the only method that checks the fragment's activity for
 * null; the others need the fragment attached.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.selmetix.king.activity.AboutUsActivity;
import com.selmetix.king.activity.AdvanceActivity;
import com.selmetix.king.activity.EarnDetailsActivity;
import com.selmetix.king.activity.InputPhoneActivity;
import com.selmetix.king.activity.InvateFriendActivity;
import com.selmetix.king.activity.MyOrderActivity;
import com.selmetix.king.activity.SetPlanActivity;
import com.selmetix.king.activity.StepExchangeActivity;
import com.selmetix.king.fragment.MeFragment;

public class MeNavigator {

    private final MeFragment fragment;

    public MeNavigator(MeFragment meFragment) {
        this.fragment = meFragment;
    }

    /**
     * The context argument is used only for the login path. The "from" extra is 1 here and 2 when
     * TaskNavigator opens the same screen.
     */
    public void openAdvance(Context context) {
        if (UserManager.isLoggedIn()) {
            Intent intent = new Intent(fragment.getActivity(), AdvanceActivity.class);
            intent.putExtra("from", 1);
            fragment.getActivity().startActivity(intent);
        } else {
            //用户未登陆，要先登录
            InputPhoneActivity.start(context, 201901);
        }
    }

    public void openEarnDetails() {
        Intent intent = new Intent(fragment.getActivity(), EarnDetailsActivity.class);
        fragment.getActivity().startActivity(intent);
    }

    public void openMyOrder() {
        Intent intent = new Intent(fragment.getActivity(), MyOrderActivity.class);
        fragment.getActivity().startActivity(intent);
    }

    public void openInviteFriend() {
        Intent intent = new Intent(fragment.getActivity(), InvateFriendActivity.class);
        fragment.getActivity().startActivity(intent);
    }

    public void openFeedback() {
        FeedbackAPI.openFeedbackActivity();
    }

    public void openSetPlan() {
        Intent intent = new Intent(fragment.getActivity(), SetPlanActivity.class);
        fragment.getActivity().startActivityForResult(intent, 11);
    }

    public void openStepExchange() {
        Intent intent = new Intent(fragment.getActivity(), StepExchangeActivity.class);
        fragment.getActivity().startActivity(intent);
    }

    public void openAboutUs() {
        Intent intent = new Intent(fragment.getActivity(), AboutUsActivity.class);
        fragment.getActivity().startActivity(intent);
    }


    /**
     * Always sends stat 10, but switches tabs only when the fragment is attached to an Activity
     * that implements ActionListener.
     */
    public void switchToTaskTab() {
        Log.i("MeHelper", "tabToTask: ");

        StatsReporter.report(10);

        if (fragment != null && fragment.getActivity() != null) {

            Log.i("MeHelper", "tabToTask: meFragment != null && meFragment.getActivity() != null)");

            if (fragment.getActivity() instanceof ActionListener) {
                Log.i("MeHelper", "tabToTask: meFragment.getActivity() instanceof KingActivityInterface");

                ((ActionListener) fragment.getActivity()).switchToTaskTab();
            }
        }
    }


}

/*
 * Shows a success screen whose OK button swaps in the particulier dashboard fragment in the shared
 * target container, sliding left.
 */
package com.welberix.bnixfree;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

public class NewSimpleSuccessFragment extends Fragment
{
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The view is inflated with attachToRoot false because the fragment manager adds the returned
    // view to the container itself.
    View rootView = inflater.inflate(R.layout.fragment_new_simple_success, container, false);
    Button button = (Button)rootView.findViewById(R.id.bt_retour_ok);
    TextView textView = (TextView)rootView.findViewById(R.id.tv_marchand);
    button.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        // The host context is cast to MainActivity, so the fragment must be attached to a
        // MainActivity when clicked, or the cast throws ClassCastException.
        Utils.switchFragmentWithAnimation(R.id.target_container, new DashboardParticulierActivityFragment(), (MainActivity)NewSimpleSuccessFragment.this.getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
      }
    });
    return rootView;
  }
}

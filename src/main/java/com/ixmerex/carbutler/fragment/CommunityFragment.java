/*
 * Shows two child fragments, "my community" and "joined community", in one container and switches
 * between them with two tab rows and a popup menu. onCreateView inflates the layout, then
 * onActivityCreated calls initView, which finds the views, takes back any child fragments already
 * restored by tag and shows the first tab. On each switch, switchFragment hides every existing
 * child and then shows the chosen one, adding it on first use. The two boolean flags record which
 * tab is active, so a tap on the active tab does nothing. The popup image lets the user open one
 * of two activities.
 */
package com.ixmerex.carbutler.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.activitis.CreateGroupActivity_;
import com.ixmerex.carbutler.activitis.GroupListActivity_;
import com.ixmerex.carbutler.customviews.ShowPopuWindow;

public class CommunityFragment extends Fragment implements View.OnClickListener {
    private ImageView imgSelectPopu;
    private LinearLayout linMycommunity, linJoincommunity;
    private TextView txtMycommunity, txtJoincommunity;
    private View viewMycommunity, viewJoincommunity;
    /**
     * At most one flag is true. The first tab starts selected to match the switchFragment(0) call
     * made during initialisation.
     */
    private boolean flagMycommunity = true;
    private boolean flagJoincommunity = false;
    private MyCommunityFragment mycommunity;
    private JoinCommunityFragment joincommunity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null root means the view is returned without being attached; the fragment manager then
        // places it in the container.
        return inflater.inflate(R.layout.fragment_commnuity, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run here and not earlier, because it relies on getView(), which returns
        // null until onCreateView has returned.
        initView();
    }

    /***
     * 初始化控件，为控件注册监听
     */
    private void initView() {
        imgSelectPopu = (ImageView) getView().findViewById(R.id.img_fragment_community_popu);
        imgSelectPopu.setOnClickListener(this);

        linMycommunity = (LinearLayout) getView().findViewById(R.id.lin_fragment_community_1);
        linJoincommunity = (LinearLayout) getView().findViewById(R.id.lin_fragment_community_2);
        linMycommunity.setOnClickListener(this);
        linJoincommunity.setOnClickListener(this);

        txtMycommunity = (TextView) getView().findViewById(R.id.txt_fragment_community_1);
        txtJoincommunity = (TextView) getView().findViewById(R.id.txt_fragment_community_2);

        viewMycommunity = getView().findViewById(R.id.view_fragment_community_1);
        viewJoincommunity = getView().findViewById(R.id.view_fragment_community_2);

        // After a recreation the child fragment manager has restored the children already: they are
        // taken back by tag, so none is added twice.
        mycommunity = (MyCommunityFragment) getChildFragmentManager().findFragmentByTag("mycommunity");
        joincommunity = (JoinCommunityFragment) getChildFragmentManager().findFragmentByTag("joincommunity");
        // The first tab is shown at start-up, whether its fragment was just restored or must now
        // be created.
        switchFragment(0);
    }





    /***
     *   tag==0：我的社群 <br>
     *   tag==1：加入的社群
     * @param tag
     */
    private void switchFragment(int tag) {
        // Both children are hidden before the chosen one is shown, so only that one stays visible.
        // Each hide is its own committed transaction.
        if (mycommunity != null) {
            getChildFragmentManager().beginTransaction().hide(mycommunity).commit();
        }
        if (joincommunity != null) {
            getChildFragmentManager().beginTransaction().hide(joincommunity).commit();
        }
        switch (tag) {
            case 0:
                // The fragment is created only the first time its tab is chosen. Its tag matches
                // the one looked up in initView.
                if (mycommunity == null) {
                    mycommunity = new MyCommunityFragment();
                    getChildFragmentManager().beginTransaction().add(R.id.fl_fragment_conversation_fragment_contaoner, mycommunity, "mycommunity").commit();
                } else {
                    // It is only hidden, never removed, so showing it again keeps its view and
                    // state.
                    getChildFragmentManager().beginTransaction().show(mycommunity).commit();
                }

                break;
            case 1:
                if (joincommunity == null) {
                    joincommunity = new JoinCommunityFragment();
                    getChildFragmentManager().beginTransaction().add(R.id.fl_fragment_conversation_fragment_contaoner, joincommunity, "joincommunity").commit();
                } else {
                    getChildFragmentManager().beginTransaction().show(joincommunity).commit();
                }

                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_fragment_community_popu:
                // The popup is anchored on the image and built in its COMMUNITY mode; the callback
                // below receives the index of the chosen item.
                ShowPopuWindow popu = new ShowPopuWindow(getActivity(), imgSelectPopu, ShowPopuWindow.COMMUNITY);
                popu.setCommunitySelectPopu(new ShowPopuWindow.CommunitySelectPopu() {

                    @Override
                    public void onCommunitySelectPopu(int num) {
                        // 0 opens the group list, 1 opens group creation, and any other value is
                        // ignored.
                        switch (num) {
                            case 0:
                                startActivity(new Intent(getActivity(), GroupListActivity_.class));
                                break;
                            case 1:
                                startActivity(new Intent(getActivity(), CreateGroupActivity_.class));
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            case R.id.lin_fragment_community_1:
                // This makes a repeat tap a no-op. For example, the flags start as my=true and
                // join=false. A tap on tab 2 sets join=true and my=false, then calls
                // switchFragment(1). A second tap on tab 2 fails this check and changes nothing.
                if (!flagMycommunity) {
                    // The selected tab's text turns black and the other tab's text takes
                    // select_community. Only the selected tab's indicator view stays visible.
                    txtJoincommunity.setTextColor(getActivity().getResources().getColor(R.color.select_community));
                    txtMycommunity.setTextColor(getActivity().getResources().getColor(R.color.black));
                    viewJoincommunity.setVisibility(View.GONE);
                    viewMycommunity.setVisibility(View.VISIBLE);
                    // Inside this branch the flag is false, so negating it always gives true.
                    flagMycommunity = !flagMycommunity;
                    flagJoincommunity = false;
                    switchFragment(0);
                }
                break;
            case R.id.lin_fragment_community_2:
                // Same steps as the first tab, with the roles swapped.
                if (!flagJoincommunity) {
                    txtMycommunity.setTextColor(getActivity().getResources().getColor(R.color.select_community));
                    txtJoincommunity.setTextColor(getActivity().getResources().getColor(R.color.black));
                    viewMycommunity.setVisibility(View.GONE);
                    viewJoincommunity.setVisibility(View.VISIBLE);
                    flagJoincommunity = !flagJoincommunity;
                    flagMycommunity = false;
                    switchFragment(1);
                }
                break;
        }

    }
}

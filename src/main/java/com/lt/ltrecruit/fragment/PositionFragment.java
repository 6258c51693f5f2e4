/*
 * Shows the positions under one parent id as selectable labels and reports each selection change
 * to a listener. After the view exists, getjobpid loads the positions for the parent id, turns
 * their names into labels and then calls initdata, which reads the user's resume and preselects
 * labels already chosen there. A new selection is undone once the externally set count num reaches
 * 5. Otherwise, and for every deselection, a Positioninfo goes to the Setposi callback, which must
 * be set before the user taps a label. updata lets the host clear a selection from outside.
 */
package com.lt.ltrecruit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.donkingliang.labels.LabelsView;
import com.lt.ltrecruit.R;
import com.lt.ltrecruit.Utils.JsonUtil;
import com.lt.ltrecruit.Utils.OkhttpHelper;
import com.lt.ltrecruit.Utils.ToastUtil;
import com.lt.ltrecruit.Utils.Util;
import com.lt.ltrecruit.dataaplication;
import com.lt.ltrecruit.model.Positioninfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PositionFragment extends Fragment {
    private LabelsView wewpw_labels_welfare;
    /**
     * Receives a Positioninfo for each accepted selection or deselection; set through setSetposi,
     * which returns this for chaining.
     */
    private Setposi setposi;
    private Context context;
    private List<String> list=new ArrayList<>();
    /**
     * Count of positions already chosen, supplied by the host through setnum; at 5 or more, a new
     * selection is undone.
     */
    private int num=0;
    /**
     * Label indexes currently selected, refilled from the view on each change and built from the
     * resume in initdata; each index points into allpositions.
     */
    private List<Integer>lists=new ArrayList<>();
    /**
     * Raw position records from the server, each read for its id key; filled in the same order as
     * list, so a label index also indexes this list.
     */
    private ArrayList<HashMap<String, Object>> allpositions=new ArrayList<>();
    private static final String ARG_PARAM1 = "param1";
    /**
     * Parent id passed through newInstance; sent in the request, compared against the resume's
     * positionpids and carried in each Positioninfo.
     */
    public String mParam1;
    public static PositionFragment newInstance(String param1) {
        PositionFragment fragment = new PositionFragment() ;
        Bundle args = new Bundle() ;
        args.putString(ARG_PARAM1, param1) ;
        fragment.setArguments(args) ;
        return fragment;
    }
    public PositionFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mParam1 stays null, and the request URL in getjobpid then ends in the
        // text null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view= inflater.inflate(R.layout.fragment_position, container, false);
        wewpw_labels_welfare = (LabelsView) view.findViewById(R.id.wewpw_labels_welfare);
        return view;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
this.context=context;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener below uses label positions as indexes into allpositions, which getjobpid
        // fills.
        getjobpid();
        wewpw_labels_welfare.setOnLabelSelectChangeListener((TextView label, Object data, boolean isSelect, int position)-> {
            // lists is rebuilt from the view on each change rather than patched.
            lists.clear();
            if (isSelect){
         // With num at 5 or more the new selection is reverted, so the callback hears nothing of
         // it.
         if (num<5){
             lists.addAll(wewpw_labels_welfare.getSelectLabels());
             Positioninfo positioninfo=new Positioninfo(label.getText().toString(),isSelect,mParam1, allpositions.get(position).get("id").toString());
          setposi.getposi(positioninfo);
         }else {
             // This local list hides the field; removing the tapped position and calling
             // setSelects restores the earlier selection. Example: with [1,4] selected, tapping 6
             // gives [1,4,6], which becomes [1,4] again.
             List<Integer>lists= wewpw_labels_welfare.getSelectLabels();
             for (int i=0;i<lists.size();i++){
                 if (position==lists.get(i)){
                     lists.remove(i);
                 }
             }
             wewpw_labels_welfare.setSelects(lists);
          // Shows a toast explaining why the selection was undone.
          ToastUtil.show(context,"\u6700\u591a\u53ef\u4ee5\u9009\u62e95\u4e2a\u610f\u5411\u804c\u4f4d\uff01");
         }
            }else {
                // A deselection is reported whatever num is, so the host can lower its count.
                lists.addAll(wewpw_labels_welfare.getSelectLabels());
                Positioninfo positioninfo=new Positioninfo(label.getText().toString(),isSelect,mParam1, allpositions.get(position).get("id").toString());
             setposi.getposi(positioninfo);
            }
        });
    }
public void getjobpid(){
    // Example: with mParam1 7 the request ends in getPositionByPid?pid=7.
    String url= dataaplication.getInstance().get_URL()+"getPositionByPid?pid="+mParam1;
    OkhttpHelper.GetStringGet(getActivity(), url, new OkhttpHelper.okhttpGetString() {
        @Override
        public void getSucceedString(String response) {
          // An empty body adds no labels and skips initdata, so nothing is preselected.
          if (!response.equals("")){
              List<HashMap<String, Object>> jsonlist = JsonUtil.json2List(response);
              if (jsonlist!=null){
                  // Both lists grow in the same order, keeping label i matched with allpositions
                  // entry i.
                  allpositions.addAll(jsonlist);
                  for (int i=0;i<jsonlist.size();i++){
                      list.add(jsonlist.get(i).get("name").toString());
                  }
                  wewpw_labels_welfare.setLabels(list);
                  // Preselection needs allpositions filled, so the resume is fetched only after
                  // the labels exist.
                  initdata();
              }
          }
        }

        @Override
        public void getFailure() {
            ToastUtil.show(context,"\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff01");
        }
    });
}
    public void updata(String string, String no, String id) {
        // Only the fragment whose parent id equals no acts; others ignore the call.
        if (no.equals(mParam1)){
        for (int i=0;i<lists.size();i++){
         // Looks up the id of each selected index in allpositions; a match drops that index, and
         // setSelects then redraws the labels.
         if (id.equals(allpositions.get(lists.get(i)).get("id").toString())){
             lists.remove(i);
         }
        }
            wewpw_labels_welfare.setSelects(lists);
        }

    }
    public interface Setposi{
        void getposi(Positioninfo info);
    }
public void setnum( int num){
this.num=num;
    }
    public PositionFragment setSetposi(Setposi setposi) {
        this.setposi = setposi;
        return this;
    }
    private void initdata() {
        // The resume is requested with the token read through Util.getsp.
        final String url= dataaplication.getInstance().get_URL()+"getResume?token=" + Util.getsp("token");
        OkhttpHelper.GetStringGet(getActivity(), url, new OkhttpHelper.okhttpGetString() {
            @Override
            public void getSucceedString(String response) {
                if (!response.equals("")) {
                    try {
                        JSONObject json=new JSONObject(response);
                        boolean ismy=false;
                        // positionpids holds comma-separated parent ids; example: 3,7 with mParam1
                        // 7 sets ismy, so only a resume that lists this parent preselects anything
                        // here.
                        if (!json.isNull("positionpids")&&!json.getString("positionpids").equals("")){
                         String [] strings=json.getString("positionpids").split(",");
                         for (int x=0;x<strings.length;x++){
                            if (strings[x].equals(mParam1)){
                                ismy=true;
                                break;
                            }
                         }
                        }
                        if (ismy){
                        if (!json.isNull("positionids")&&!json.getString("positionids").equals("")&&!json.isNull("positionpids")){
                        // Each saved position id is matched against every loaded record, and a
                        // match adds that record's index. Example: id 12 stored at allpositions
                        // index 2 adds 2.
                        List<String> selectlist=Util.stringToList(json.getString("positionids")) ;
                       for (int i=0;i<selectlist.size();i++){
                            for (int j=0;j<allpositions.size();j++){
                                if (allpositions.get(j).get("id").toString().equals(selectlist.get(i))){
                                    lists.add(j);
                                }
                            }
                        }
                        wewpw_labels_welfare.setSelects(lists);
                        }
                            // The position names serve as a fallback only when no id matched and
                            // lists is still empty; they are compared with the label texts in
                            // list.
                            if (!json.isNull("position") && !json.getString("position").equals("")&&!json.isNull("positionpids")&&lists.size()<1) {
                                List<String> selectlist=Util.stringToList(json.getString("position")) ;
                                for (int i=0;i<selectlist.size();i++){
                                    for (int j=0;j<list.size();j++){
                                        if (list.get(j).equals(selectlist.get(i))){
                                            lists.add(j);
                                        }
                                    }
                                }
                                wewpw_labels_welfare.setSelects(lists);
                            }
                        }
                    } catch (JSONException e) {
                        // A JSON error is only logged and ends preselection at that point.
                        e.printStackTrace();
                    }
                }
            }

            // A failed resume request leaves the labels unselected and shows nothing.
            @Override
            public void getFailure() {

            }
        });
    }
}

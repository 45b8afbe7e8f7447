/*
 * Tab fragment that lists the project files of every activity in one slot, each group under its
 * activity's name, and opens a file in a way chosen by its type. onActivityCreated queries the
 * activities of the slot, then the files of each activity's project. It builds one mixed list of
 * String headers and Projectfile rows, which FilesAdapter renders with two layouts. A click on a
 * file row dispatches on its type string, and a click on a header fails the cast and is ignored.
 * When the view is reused, the list is not rebuilt.
 */
package com.melvovio.boost.ui.main.slot.tabs.linked_files;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.orm.StringUtil;
import com.melvovio.boost.R;
import com.melvovio.boost.helpers.FileHelper;
import com.melvovio.boost.helpers.Font;
import com.melvovio.boost.helpers.enitities.Activity;
import com.melvovio.boost.helpers.enitities.Projectfile;
import com.melvovio.boost.ui.main.helpers.BoostListFragment;

import java.util.ArrayList;
import java.util.List;

public final class LinkedFilesFragment extends BoostListFragment {

    /**
     * Argument key under which newInstance stores the slot id.
     */
    private static final String ID = "ID";

    /**
     * Compared exactly with Projectfile.getFiletype; a file of any other type does nothing on
     * click.
     */
    private final String TYPE_PDF = "pdf";
    private final String TYPE_IMAGE = "image";
    private final String TYPE_URL = "url";
    private final String TYPE_WORD_DOC = "worddoc";
    private final String TYPE_VIDEO = "video";

    private long id;

    public static LinkedFilesFragment newInstance(long id) {
        LinkedFilesFragment linkedFilesFragment = new LinkedFilesFragment();

        Bundle args = new Bundle();
        args.putLong(ID, id);
        linkedFilesFragment.setArguments(args);

        return linkedFilesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // Without arguments, id stays 0.
            this.id = bundle.getLong(ID, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view kept from an earlier creation is detached from its old parent so it can be
        // returned again. The fragment is then marked retained, so onActivityCreated keeps the
        // existing list.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_slot_linkedfiles, container, false);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            setRetained(true);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isRetained()) {
            return;
        }

        List<Object> rows = new ArrayList<>();
        String activityTableName = Activity.getTableName(Activity.class);
        String activitiesQuery = "SELECT * FROM " + activityTableName + " WHERE slot = ?";
        List<Activity> activities = Activity.findWithQuery(Activity.class, activitiesQuery, String.valueOf(id));
        // %1$s is filled twice with the ORM's column name for project_id, once to filter and once
        // to sort.
        String sql = String.format(
                "SELECT * FROM "
                        + Projectfile.getTableName(Projectfile.class)
                        + " WHERE ProjectFile.%1$s = ?"
                        + "ORDER BY ProjectFile.%1$s COLLATE NOCASE",
                StringUtil.toSQLName("project_id")
        );
        for (Activity activity : activities) {
            List<Projectfile> projectfileList = Projectfile.findWithQuery(Projectfile.class, sql, String.valueOf(activity.getProject_id()));
            // A header is added only for an activity that has files, so activities without files
            // don't appear. Activities that share a project list the same files under each of
            // their headers.
            if (projectfileList.size() >0) {
                rows.add(activity.getName());
            }
            rows.addAll(projectfileList);

        }

        setListAdapter(new FilesAdapter(getActivity(), rows));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent;
        try {
            // Header rows are Strings, so this cast throws for them and the catch below ignores
            // the click.
            Projectfile projectfile = (Projectfile) l.getItemAtPosition(position);
            String type = projectfile.getFiletype();

            if (type.equals(TYPE_IMAGE)) {
                intent = new Intent(getActivity(), ImageActivity.class);
                intent.putExtra("id", projectfile.getId());
                startActivity(intent);

            } else if (type.equals(TYPE_PDF)) {
                // PDF and Word files go to FileHelper by URL with an extension hint, while images
                // go to ImageActivity by record id.
                FileHelper.openFile(getActivity(), projectfile.getFileurl(), "pdf");

            } else if (type.equals(TYPE_URL)) {
                intent = new Intent(Intent.ACTION_VIEW);
                // For links, the file name itself holds the address to open.
                intent.setData(Uri.parse(projectfile.getFilename()));
                startActivity(intent);

            } else if (type.equals(TYPE_WORD_DOC)) {
                FileHelper.openFile(getActivity(), projectfile.getFileurl(), "docx");

            } else if (type.equals(TYPE_VIDEO)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(projectfile.getFilename()));
                intent.setDataAndType(Uri.parse(projectfile.getFileurl()), "video/*");
                startActivity(intent);
            }
        } catch (ClassCastException exception) {
            // Catch the case if the click was on
            // a header and not on a list item
        }
    }

    private class FilesAdapter extends ArrayAdapter<Object> {

        private LayoutInflater inflater;

        public FilesAdapter(Context context, List<Object> values) {
            super(context, 0, values);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            TextView title;

            Object object = getItem(position);
            if (object instanceof String) {
                v = inflater.inflate(R.layout.cell_schedule_date, null);
                title = v.findViewById(R.id.tv_text);
                title.setText((String) object);
            }
            if (object instanceof Projectfile) {
                v = inflater.inflate(R.layout.cell_linked_files, null);
                Font.setFont(v, getContext());

                title = v.findViewById(R.id.tv_text);

                String text = ((Projectfile) object).getFilename();
                // Only the part after the last slash is shown, so "docs/plan.pdf" becomes
                // "plan.pdf"; a name without a slash is shown whole.
                int index = text.lastIndexOf("/");
                if (index != -1) {
                    text = text.substring(index + 1);
                }
                title.setText(text);
            }

            return v;
        }

    }

    @Override
    public int getIcon() {
        return R.drawable.tab_linked_files;
    }

    @Override
    public int getTitle() {
        return R.string.Linked_files;
    }
}

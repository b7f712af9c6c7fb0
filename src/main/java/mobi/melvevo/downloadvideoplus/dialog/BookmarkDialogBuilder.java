/*
 * Builds the long-press dialogs of the bookmark list and carries out the chosen action on
 * BookmarkDatabase. Bookmark options lead either to an edit dialog or to a delete, while folder
 * options offer only deleting the folder. Deletes are posted on the Otto bus so listeners can
 * refresh. An edit instead asks the hosting BrowserActivity to update its current tab.
 */
package mobi.melvevo.downloadvideoplus.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.squareup.otto.Bus;

import mobi.melvevo.downloadvideoplus.activity.BrowserActivity;
import mobi.melvevo.downloadvideoplus.bus.BookmarkEvents;
import mobi.melvevo.downloadvideoplus.database.BookmarkDatabase;
import mobi.melvevo.downloadvideoplus.database.BookmarkItem;
import mobi.melvevo.downloadvideopro.R;

/**
 * The long-press options of the bookmark list: edit or delete a bookmark, delete a folder with its
 * bookmarks. Every delete is posted on the bus as BookmarkEvents.BookmarkDeleted.
 */
public final class BookmarkDialogBuilder {

    private final BookmarkDatabase bookmarkDatabase;
    private final Bus bus;

    public BookmarkDialogBuilder(BookmarkDatabase bookmarkDatabase, Bus bus) {
        this.bookmarkDatabase = bookmarkDatabase;
        this.bus = bus;
    }

    public void showBookmarkOptions(final Activity activity, final BookmarkItem item) {
        DialogUtils.showListDialogByRes(activity, R.string.title_bookmark_options,
                new DialogUtils.DialogOption(R.string.action_edit_bookmark) {
                    @Override
                    public void onClick() {
                        showEditBookmarkDialog(activity, item);
                    }
                },
                new DialogUtils.DialogOption(R.string.action_delete_bookmark) {
                    @Override
                    public void onClick() {
                        // The row is deleted before the event is posted, so subscribers that
                        // reload from the database already see the bookmark gone.
                        bookmarkDatabase.deleteBookmark(item);
                        bus.post(new BookmarkEvents.BookmarkDeleted(item));
                    }
                });
    }

    public void showFolderOptions(final Activity activity, final BookmarkItem folder) {
        DialogUtils.showListDialogByRes(activity, R.string.title_folder_options,
                new DialogUtils.DialogOption(R.string.action_delete_folder) {
                    @Override
                    public void onClick() {
                        // A folder row carries the folder's name as its title, so the title picks
                        // the folder. Every bookmark stored under that name is removed with it.
                        bookmarkDatabase.deleteFolder(folder.getTitle());
                        bus.post(new BookmarkEvents.BookmarkDeleted(folder));
                    }
                });
    }

    /**
     * Edits title, URL and folder of the bookmark; an empty folder puts it at the root. The list
     * and the star of the browser screen show the change at once.
     */
    private void showEditBookmarkDialog(final Activity activity, final BookmarkItem item) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_edit_bookmark, null);
        final EditText title = view.findViewById(R.id.bookmark_title);
        final EditText url = view.findViewById(R.id.bookmark_url);
        final EditText folder = view.findViewById(R.id.bookmark_folder);
        title.setText(item.getTitle());
        url.setText(item.getUrl());
        folder.setText(item.getFolder());
        // Cancel only dismisses the dialog; only the OK button writes to the database.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.title_edit_bookmark)
                .setView(view)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The fields are trimmed, so an all-blank folder becomes "" and puts the
                        // bookmark at the root. editBookmark matches the row by the old item's URL
                        // and leaves the row unchanged if the new URL already belongs to another
                        // bookmark.
                        BookmarkItem edited = new BookmarkItem(url.getText().toString().trim(),
                                title.getText().toString().trim());
                        edited.setFolder(folder.getText().toString().trim());
                        bookmarkDatabase.editBookmark(item, edited);
                        // The cast means this dialog can only be raised from a BrowserActivity.
                        // Refreshing its current tab brings the list and the star up to date with
                        // the edit.
                        BrowserActivity browser = (BrowserActivity) activity;
                        browser.onTabUpdated(browser.getTabsManager().getCurrentTab());
                    }
                })
                .show();
        DialogUtils.resizeDialog(activity, dialog);
    }
}

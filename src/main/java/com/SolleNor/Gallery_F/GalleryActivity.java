/*
 * Gallery screen that picks the second image of the editing flow and hands LogoPremium.allPaths to
 * MainMyEditActivity under "all_path". Because FIRST_ERASER is cleared, a thumbnail tap goes to
 * jobDone, or to onCustomComponentClicked when LogoPremium.CHOSEN_ONE_CLICKED is set.
 * onCustomComponentClicked either opens the editor directly or opens MyDialogActivity under
 * request code 123 and waits for onActivityResult. Each route records the background kind in
 * EraserController.CURRENT_BGD_SELECTED. It then starts the editor, or, when
 * EraserController.CLICKED_ON_EDIT is set, only sets RESULT_OK, and finishes.
 */
package com.SolleNor.Gallery_F;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.SolleNor.Help_F.appHelpers.LogoPremium;
import com.SolleNor.Help_F.eraser.EraserController;
import com.SolleNor.MainMyEditActivity;
import com.SolleNor.MyDialogActivity;

public class GalleryActivity extends MainGalleryActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate so the base class adds custom elements to the list and
        // lets CHOSEN_ONE_CLICKED decide where taps go.
        LogoPremium.FIRST_ERASER = false;
        super.onCreate(savedInstanceState);
        // Without storage permission the base class has already finished and set up no views.
        if (isFinishing()) return;
        if(LogoPremium.scratchEditor)jobDone();
        gridGallery.setPadding(0,0,0,0);
    }

    protected void jobDone(){
        LogoPremium.getInstance().mNewGalleryActivity = this;
        intent = new Intent(this, MainMyEditActivity.class);

        String selectedPath = getSelectedImage();

        // Slot 1 is filled only when EraserGallery left a two-slot array.
        if(!LogoPremium.scratchEditor&&LogoPremium.allPaths != null && LogoPremium.allPaths.length==2) {
                LogoPremium.allPaths[1] = selectedPath;
        }
        // 3 is the value also used for a camera photo; in scratch-editor mode it is replaced by 2,
        // the same value case 0 of onCustomComponentClicked sets.
        EraserController.CURRENT_BGD_SELECTED = 3;
        if(LogoPremium.scratchEditor) {
            EraserController.CURRENT_BGD_SELECTED = 2;
        }

        intent.putExtra("all_path", LogoPremium.allPaths);
        setResult(Activity.RESULT_OK, intent);
        if(!EraserController.CLICKED_ON_EDIT) {

            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume, so selectedImage is cleared on every return to this screen,
        // not only when the base class sees a back-from flag.
        deselectAll();
    }

    @Override
    public void onCustomComponentClicked() {
        // Resets "Check" to -1, as onCreate does, before acting on the chosen component.
        edit = sp_image.edit();
        edit.putInt("Check", -1);
        edit.apply();
        // CHOSEN_ONE 0 copies EraserController.CURRENT_BACKGROUND and continues straight away; 1
        // and 2 open the dialog with type LogoPremium.BACKGROUND or -6; any other value does
        // nothing.
        switch (LogoPremium.CHOSEN_ONE){
            case 0:
                EraserController.CURRENT_BGD_SELECTED = 2;
                LogoPremium.CURRENT_BACKGROUND = EraserController.CURRENT_BACKGROUND;
                if(!EraserController.CLICKED_ON_EDIT) {
                    Intent i = new Intent(this, MainMyEditActivity.class);
                    startActivity(i);
                }else {
                    setResult(Activity.RESULT_OK);
                }
                finish();
                break;
            case 1:
                EraserController.CURRENT_BGD_SELECTED = 0;
                openDialog(LogoPremium.BACKGROUND);
                break;
            case 2:
                EraserController.CURRENT_BGD_SELECTED = 1;
                openDialog(-6);
                break;
        }
    }

    private void openDialog(int type) {
        Intent intent = new Intent(this, MyDialogActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("buttom",false);
        // The result under 123 is handled in onActivityResult below, which then opens the editor
        // or returns RESULT_OK.
        startActivityForResult(intent,123);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result from the dialog opened by openDialog; CURRENT_BGD_SELECTED was already set in
        // onCustomComponentClicked.
        if(requestCode == 123 && resultCode==RESULT_OK){
            if(!EraserController.CLICKED_ON_EDIT) {
                Intent intent = new Intent(this, MainMyEditActivity.class);
                startActivity(intent);
            }else {
                setResult(Activity.RESULT_OK);
            }

            finish();
        }
        if(requestCode == 1313 && resultCode==RESULT_OK){
            intent = new Intent(this, MainMyEditActivity.class);

            String cameraPath = sp_image.getString("pathCam","");
            // The eraser's photo stays in slot 0; the camera photo is the background in slot 1.
            LogoPremium.allPaths = new String[]{LogoPremium.allPaths[0], cameraPath};
            EraserController.CURRENT_BGD_SELECTED = 3;
            intent.putExtra("all_path", LogoPremium.allPaths);
            setResult(Activity.RESULT_OK, intent);
            if(!EraserController.CLICKED_ON_EDIT)
            {
                startActivity(intent);
            }
            finish();
        }

    }
}

/*
 * Gallery screen that feeds a photo into the background eraser. It sets the eraser flag in the
 * shared LogoPremium state before the base class builds the grid, so a tapped thumbnail ends up in
 * jobDone here. jobDone and the camera result both put the chosen image in slot 0 of a new
 * two-slot LogoPremium.allPaths array. They pass that array to BackgroundEraserActivity under the
 * "all_path" extra, and GalleryActivity later fills slot 1.
 */
package com.SolleNor.Gallery_F;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.SolleNor.BackgroundEraserActivity;
import com.SolleNor.Help_F.appHelpers.LogoPremium;
import com.SolleNor.Help_F.eraser.EraserController;

public class EraserGallery extends MainGalleryActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate because the base class reads FIRST_ERASER in two places:
        // listImages uses it to skip custom elements, and the thumbnail click handler uses it to
        // send taps to jobDone.
        LogoPremium.FIRST_ERASER = true;
        super.onCreate(savedInstanceState);
        // Without storage permission the base class has already finished and set up no views.
        if (isFinishing()) return;
        gridGallery.setPadding(0,0,0,0);
        // In scratch-editor mode the picker is skipped, and the image at the index stored under
        // "Check2" (or the first listed one) is taken at once.
        if(LogoPremium.scratchEditor)jobDone();
    }

    protected void jobDone(){
        LogoPremium.getInstance().mEraserGallery = this;
        intent = new Intent(this, BackgroundEraserActivity.class);

        String selectedPath = getSelectedImage();

        // Slot 0 holds the photo to erase; slot 1 stays null until a background is chosen.
        LogoPremium.allPaths = new String[2];
        LogoPremium.allPaths[0] = selectedPath;

        intent.putExtra("all_path", LogoPremium.allPaths);
        setResult(Activity.RESULT_OK, intent);
        // When the caller passed startNewActivity=false, only the result is set and this screen
        // stays open.
        if (isStartNewActivity()) {
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 123 && resultCode==RESULT_OK){
            if(!EraserController.CLICKED_ON_EDIT) {
                Intent intent = new Intent(this, BackgroundEraserActivity.class);
                startActivity(intent);
            }else {
                setResult(Activity.RESULT_OK);
            }
            finish();
        }
        // Request code 1313 comes from the camera button; super.onActivityResult has already
        // stored the photo path under "pathCam", and a missing key reads as an empty path.
        if(requestCode == 1313 && resultCode==RESULT_OK){
            intent = new Intent(this, BackgroundEraserActivity.class);

            String cameraPath = sp_image.getString("pathCam","");
            // Two slots, as for a picked photo: GalleryActivity.jobDone fills slot 1.
            LogoPremium.allPaths = new String[]{cameraPath, null};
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

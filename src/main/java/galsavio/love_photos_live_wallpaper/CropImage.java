/*
 * Crops the largest centred region with the requested aspect ratio out of the picture at the given
 * path, optionally scales it, and writes it back over the same file as JPEG. onCreate does all the
 * work and finishes at once.
 */
package galsavio.love_photos_live_wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the largest centred aspectX:aspectY part of the picture at image-path, scales it to
 * outputX x outputY and writes it back over image-path. Answers RESULT_OK with "image-path", or
 * RESULT_CANCELED when the picture can't be read or written.
 */
public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String path = request.getStringExtra("image-path");
        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int aspectX = request.getIntExtra("aspectX", 1);
        int aspectY = request.getIntExtra("aspectY", 1);
        int width = source.getWidth();
        // The full width is tried first. For example, a 640x480 picture at 1:1 gives a height of
        // 640, which is too tall, so the branch below caps the height at 480 and recomputes the
        // width as 480. Integer division truncates any remainder.
        int height = width * aspectY / aspectX;
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = height * aspectX / aspectY;
        }
        // The offsets centre the crop: cutting 480x480 from 640x480 puts the left edge at
        // (640-480)/2 = 80 and the top at 0.
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);
        if (request.getBooleanExtra("scale", true)) {
            // Without outputX and outputY the crop keeps its own size. With both set to 320, a 480
            // square becomes a 320 square.
            cropped = Bitmap.createScaledBitmap(cropped, request.getIntExtra("outputX", width),
                    request.getIntExtra("outputY", height), true);
        }
        // Writing to the same path replaces the source picture. A failed write cancels instead of
        // reporting the path.
        try (FileOutputStream out = new FileOutputStream(path)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("image-path", path));
        finish();
    }
}

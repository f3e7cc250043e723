/*
 * Lets Lua scripts pick an image from the gallery or take a photo, and sends the outcome back to
 * Lua asynchronously. OpenGallery and OpenCamera store output_name (OpenCamera also stores the
 * capture path) and launch an external activity with request code 1 or 2. Both return null because
 * the answer arrives later through onActivityResult. That handler checks the code, copies gallery
 * images into app storage with CopyFile, and reports outcomes through onGalleryResult as a
 * GalleryResult call carrying path and err. The Open call must come before the result, since the
 * handler reads the fields it sets.
 */
package com.beltavo.sdk.SDKMgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

//给Lua调用的接口
public class SDKNativeInterface extends SDKBase{
    //调用相册
    public JSONObject OpenGallery(JSONObject sdk_data) throws Exception {
        // Kept in a field because CopyFile, run later from onActivityResult, names the copy with
        // it. A missing key makes getString throw to the caller.
        output_name = sdk_data.getString("output_name");

        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // Restricts the picker to images of any subtype.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_TYPE);
        activity.startActivityForResult(intent, OPEN_GALLERY_CODE);

        return null;
    }

    //调用系统相机
    public JSONObject OpenCamera(JSONObject sdk_data) throws Exception {
        output_name = sdk_data.getString("output_name");

        //跳转到系统相机应用，拍摄结束后会返回当前应用
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        //创建外部文件地址
        File tempFile = GetFile(output_name);
        //记录文件路径信息
        camera_pic_path = tempFile.getPath();
        //转换出uri
        camera_pic_uri = GetUri(tempFile);

        //打开相机应用，并传递保存位置
        intent.putExtra(MediaStore.EXTRA_OUTPUT, camera_pic_uri);
        // The camera writes straight into tempFile through the URI, so on success only the stored
        // path needs reporting.
        activity.startActivityForResult(intent, OPEN_CAMERA_CODE);

        return null;
    }

    //返回选中的图片
    public void onGalleryResult(String path, String err) {
        try {
            // Lua receives a table with both keys. In every call made here one of them is empty,
            // e.g. path "" with err "user cancel".
            JSONObject sdk_data = new JSONObject();

            sdk_data.put("path", path);
            sdk_data.put("err", err);

            CallLua("GalleryResult", sdk_data);
        }catch (Exception e){
            // Failures while building or sending the table go to CatchError instead of escaping
            // into the activity callback.
            CatchError("GalleryResult", e);
        }
    }

    //将Uri对应的图片复制到应用目录
    public String CopyFile(Uri pic_uri){
        //获取图片文件流
        try (InputStream in = activity.getContentResolver().openInputStream(pic_uri))
        {
            //文件流无法获取
            if (in == null) {
                // Each failure is reported here and "" is returned, so the caller must not report
                // it again.
                onGalleryResult("","Failed to find the image");
                return "";
            }

            //读取文件流，复制文件数据
            try (FileOutputStream out = activity.openFileOutput(output_name, Activity.MODE_PRIVATE)) {
                // Copies in 1024-byte chunks, and read returns -1 at end of stream, which ends the
                // loop. The output goes to the app's private internal files under output_name and
                // replaces any earlier file with that name.
                byte[] buffer = new byte[1024];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            }
        } catch (FileNotFoundException e) {
            onGalleryResult("","Failed to find the image");
            return "";
        } catch (IOException e) {
            onGalleryResult("","Failed to copy the image");
            return "";
        }

        //获取该文件地址
        File tempFile = activity.getFileStreamPath(output_name);
        // Resolves the same name openFileOutput wrote, giving the absolute path that is reported
        // to Lua.
        return tempFile.getPath();
    }

    //获取应用在外部储存的根目录
    public String GetFilePath(Context context) {
        String filePath;

        //如果当前存在外部存储器, 或者外部存储器是内置的
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            // GetFile puts the camera's capture file in this directory, so the camera app writes
            // here.
            filePath = context.getExternalFilesDir(null).getPath();
        } else {
            filePath = context.getFilesDir().getPath();
        }

        return filePath;
    }

    //获取应用在外部储存的缓存目录
    public String GetCachePath(Context context) {
        String cachePath;

        //如果当前存在外部存储器, 或者外部存储器是内置的
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }

        return cachePath;
    }

    //在应用目录下创建新的空文件
    public File GetFile(String file_name) {
        //获取应用在存储器上的路径
        String pic_path = GetFilePath(activity);
        //创建文件对象
        File temp_file = new File(pic_path, file_name);
        try {
            //如果文件存在，进行删除
            if(temp_file.exists()){
                // Deleting first lets createNewFile start from an empty file. An IOException is
                // only printed, and the File is returned anyway.
                temp_file.delete();
            }

            //创建新的文件
            temp_file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return temp_file;
    }

    //获取文件对应的Uri
    public Uri GetUri(File temp_file){
        Uri temp_uri;
        //因为新的Android版本引入了被限制的API，所以要针对特定版本使用被允许的API
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            temp_uri = SDKFileProvider.getUriForFile(activity, activity.getApplication().getPackageName() + ".provider", temp_file);
        }else{
            temp_uri = Uri.fromFile(temp_file);
        }

        return temp_uri;
    }

    //重写onActivityResult监听相册应用的结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //RESULT_CANCELED为0，当resultCode为0时，表示用户取消了相册或者拍摄等行为
        if(resultCode == Activity.RESULT_CANCELED){
            // This check comes before the request-code test, so a cancel from either the gallery
            // or the camera is reported as "user cancel".
            onGalleryResult("","user cancel");
            return;
        }

        //相册
        if (requestCode == OPEN_GALLERY_CODE) {
            //不能获取到Intent
            if (data == null) {
                onGalleryResult("","failed open gallery");
                return;
            }

            //不能获取到图片地址
            Uri pic_uri = data.getData();
            if(pic_uri == null){
                onGalleryResult("","failed open gallery");
                return;
            }

            //拷贝文件
            String pic_path = CopyFile(pic_uri);
            //返回给Lua (CopyFile returns "" once it has reported its own failure)
            if (!pic_path.isEmpty()) {
                onGalleryResult(pic_path, "");
            }
        }

        //相机
        if (requestCode == OPEN_CAMERA_CODE) {
            //拍摄成功
            if (resultCode == Activity.RESULT_OK) {
                // Only RESULT_OK is reported. Any other non-cancel code from the camera sends
                // nothing to Lua.
                onGalleryResult(camera_pic_path, "");
            }
        }
    }

    private static final String IMAGE_TYPE = "image/*";
    /**
     * onActivityResult uses these codes to tell which launch a result belongs to, so they must
     * differ.
     */
    private static final int OPEN_GALLERY_CODE = 1;  //打开相册
    private static final int OPEN_CAMERA_CODE  = 2;  //打开相机

    /**
     * Set by OpenCamera for each launch and overwritten by the next call, so only the latest
     * request's path and URI are kept.
     */
    public Uri camera_pic_uri;        //相机拍摄图片Uri
    public String camera_pic_path;    //相机拍摄图片路径
    public String output_name;        //输出的文件名
}

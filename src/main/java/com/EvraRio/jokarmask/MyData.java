package com.EvraRio.jokarmask;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MyData {
    private static Context context;
    private static int resourceId;
    private static String TAG = MyData.class.getSimpleName();
    public static String uri;

    static class FileEntry {  // 解析压缩包头
        public String folder;
        public String fileName;
        public int length;
        public int offset;

        public void readHeader(InputStream is) { // header struct - char folder[32]; char name[32]; int len; int offset;
            try {
                byte[] tmp = new byte[128];  // 缓存
                is.read(tmp, 0, 32); // 读32个字节
                folder = new String(tmp, 0, 32, "UTF-8").replace("\u0000", "");
                is.read(tmp, 0, 32); // 读32个字节
                fileName = new String(tmp, 0, 32, "UTF-8").replace("\u0000", "");

                is.read(tmp, 0, 4); // 4个字节的长度
                length = bytes2Int(tmp, 0);
                is.read(tmp, 0, 4); // 4个字节的offset
                offset = bytes2Int(tmp, 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static List<FileEntry> entries = new ArrayList<>();//用列表存文件夹与文件名等

    // 加载打包好的文件，只解析里面的数据
    public static void loadHeader(Context c, int id) {
        context = c;
        resourceId = id;
        entries.clear();  // 初始化
        try {
            // 资源文件放在 res/raw/ 文件夹中
            InputStream mAssets = context.getResources().openRawResource(resourceId);
            byte[] tmp = new byte[12];   // 缓存
            mAssets.read(tmp, 0, 4); // 读4个字节的文件总数
            int iFileCount = bytes2Int(tmp, 0);
            for (int i = 0; i < iFileCount; i++) {  // 逐个文件解析
                FileEntry file = new FileEntry();  //实例化类，里面是跟文件头有关的内容
                file.readHeader(mAssets);
                entries.add(file);   //take out the file header
            }
            mAssets.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static List<String> listFiles(String folder) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            FileEntry file = entries.get(i);
            if (file.folder.equals(folder))
                list.add(file.fileName);
        }
        return list;
    }
    
    public static Bitmap loadBitmapFromAssets(Context context, String path) {
        InputStream mInputStream = null;
        Bitmap mBitmap = null;
        try {
            //从assets中加载图片
            AssetManager mAssetManager = context.getAssets();
            //通过管理器打开文件并读取
            mInputStream = mAssetManager.open(path);
            mBitmap = BitmapFactory.decodeStream(mInputStream);
        } catch (Exception e) {
        } finally {
            try {
                if (mInputStream != null)
                    mInputStream.close();
            } catch (Exception e) {
            }
        }
        return mBitmap;
    }
    public static String getPrefixName(String name) {  //取文件前缀名函数
        String prefix = null;
        try {
            int index = name.indexOf('_');
            if (index != -1)
                prefix = name.substring(0, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return prefix;
    }

    public static void getFilePrefixes(String folder, List<String> list) {//取文件前缀名函数
        for (int i = 0; i < entries.size(); i++) {
            FileEntry file = entries.get(i);
            if (file.folder.equals(folder)) {
                Integer found = null;
                for (int j = 0; j < list.size(); j++) {
                    if (file.fileName.startsWith(list.get(j) + "_")) {
                        found = 1; // already in the list
                        break;
                    }
                }
                if (found == null) { // not found
                    String name = getPrefixName(file.fileName);
                    if (name != null) {
                        list.add(name);
                    }
                }
            }
        }
    }

    public static void getListFiles(String folder, List<String> list) {//取文件名函数
        for (int i = 0; i < entries.size(); i++) {
            FileEntry file = entries.get(i);
            if (file.folder.equals(folder))
                list.add(file.fileName);
        }
    }
    //返回文件夹内的文件数
    public static int getFilesCnt(String folder) {
        int fcnt = 0;
        for (int i = 0; i < entries.size(); i++) {
            FileEntry file = entries.get(i);
            if (file.folder.equals(folder))
                fcnt++;
        }
        return fcnt;
    }

    public static void getFolderFiles(String folder, List<String> list) {//取文件夹内的文件名
        for (int i = 0; i < entries.size(); i++) {
            FileEntry file = entries.get(i);
            if (file.folder.equals(folder)) {
                list.add(folder + "/" + file.fileName);
            }
        }
    }

    public static void getFolderFiles(String folder, String prefix, List<String> list) {
        for (int i = 0; i < entries.size(); i++) {
            FileEntry file = entries.get(i);
            if (file.folder.equals(folder) && file.fileName.startsWith(prefix)) {
                list.add(folder + "/" + file.fileName);
            }
        }
    }

    public static Bitmap getBitmapFile(String filename) {
        FileEntry file = null;
        for (int i = 0; i < entries.size(); i++) {
            file = entries.get(i);
            if (file.fileName.equals(filename))
                break;
            file = null;
        }
        if (file == null)
            return null;
        return getBitmap(file.offset, file.length, null);
    }

    public static Bitmap getBitmapPath(String folder, String filename) {
        FileEntry file = null;
        for (int i = 0; i < entries.size(); i++) {
            file = entries.get(i);
            if (file.folder.equals(folder) && file.fileName.equals(filename))
                break;
            file = null;
        }
        if (file == null)
            return null;
        return getBitmap(file.offset, file.length, null);
    }

    public static Uri ResultUri;

    public static File savebitmap(Bitmap bm) {
        Bitmap bmNew=Bitmap.createBitmap(bm.getWidth(),bm.getHeight(),bm.getConfig());
        Canvas canvas = new Canvas(bmNew);

        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bm, 0, 0, null);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmNew.compress(Bitmap.CompressFormat.JPEG, 60, bos);
        File fileFolder = new File(Environment.getExternalStorageDirectory()+File.separator+"26.jpg");

        try
        {
            if(!fileFolder.exists()){
                fileFolder.createNewFile();
            }
            try (FileOutputStream fs = new FileOutputStream(fileFolder)) {
                fs.write(bos.toByteArray());
            }
            return fileFolder;
        }catch(Exception e)
        {
        }
        return null;
    }
    // a higher inSampleSize means less memory will be allocated
    public static Bitmap getBitmapPath(String path, int inSampleSize) {
        FileEntry file = null;
        for (int i = 0; i < entries.size(); i++) {
            file = entries.get(i);
            if (path.equals(file.folder + "/" + file.fileName))
                break;
            file = null;
        }
        if (file == null)
            return null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = inSampleSize;
        o.inMutable=true;
        return getBitmap(file.offset, file.length, o);
    }

    public static Bitmap getBitmapPathEx(String filename, int inSampleSize) { // low memory
        int nSlash = filename.lastIndexOf('/');
        if (nSlash < 0)
            return null;
        String foldername = filename.substring(0, nSlash);
        filename = filename.substring(nSlash + 1);
        FileEntry file = null;
        for (int i = 0; i < entries.size(); i++) {
            file = entries.get(i);
            if (file.folder.startsWith(foldername) && filename.equals(file.fileName))
                break;
            file = null;
        }
        if (file == null)
            return null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = inSampleSize;
        o.inMutable=true;
        return getBitmap(file.offset, file.length, o);
    }

    private static Bitmap getBitmap(int offset, int length, BitmapFactory.Options o) {  //从压缩包内解读JPG等文件取出图片所需的函数
            Bitmap bitmap = null;
        try {
            InputStream mAssets = context.getResources().openRawResource(resourceId);
            mAssets.skip(offset);
            byte[] tmp = new byte[length];
            mAssets.read(tmp, 0, length);
            mAssets.close();
            if (o == null)
                bitmap = BitmapFactory.decodeByteArray(tmp, 0, length);
            else
                bitmap = BitmapFactory.decodeByteArray(tmp, 0, length, o);
           try {
                System.gc();//回收内存
            } catch (OutOfMemoryError exception) {
               exception.printStackTrace();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();

        }catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static int unZipFiles(String path, String dest) { // 解压用zip打包全部文件到指定文件夹
        return unZipFiles(path, dest, true, false);
    }

    public static int unZipFiles(String path, String dest, boolean overwrite, boolean encrypt) { // 解压用zip打包全部文件到指定文件夹，返回文件数
        ZipInputStream zipIs = null;
        int count = 0;
        try {
            FileEntry file = null;
            for (int i = 0; i < entries.size(); i++) {
                file = entries.get(i);
                if (path.equals(file.folder + "/" + file.fileName))
                    break;
                file = null;
            }
            if (file == null)
                return -1;

            InputStream is = context.getResources().openRawResource(resourceId);
            is.skip(file.offset);
            byte[] buffer = new byte[1024];
            int len;
            zipIs = new ZipInputStream(is);
            ZipEntry zipEntry = zipIs.getNextEntry();
            while (zipEntry != null) {
                String entryName = zipEntry.getName();
                if (encrypt)
                    entryName = AppUtil.getMD5String(entryName);
                count++;

                File count_file = new File(dest + "/" + entryName);
                if (!count_file.exists() || overwrite) // Check overwrite flag
                {
                    FileOutputStream fos = new FileOutputStream(count_file);
                    while ((len = zipIs.read(buffer, 0, 1024)) > -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                }
                zipIs.closeEntry();
                zipEntry = zipIs.getNextEntry();
            }
            zipIs.close();
            is.close();
        } catch (Exception e) {
            return 0;
        }
        return count;
    }


    public static boolean writeToFileOne(String path, String outfile) {  //输出一条文件
        FileEntry src = null;
        
        try {
            for (int i = 0; i < entries.size(); i++) {
                src = entries.get(i);
                if (path.equals(src.folder + "/" + src.fileName))
                    break;
                src = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (src != null) {
            try {
                byte[] tmp = getBytes(src.offset, src.length);
                File dstFile = new File(outfile);
                FileOutputStream mOutput = new FileOutputStream(dstFile);
                mOutput.write(tmp, 0, src.length);
                mOutput.close();
                return true;
            } catch (Exception e) {
            }
        }

        return false;
    }

    public static boolean writeToFile(String path, String outfile) { // 分块输出一条文件到指定路径
        FileEntry src = null;
        for (int i = 0; i < entries.size(); i++) {
            try {
                src = entries.get(i);
                if (path.equals(src.folder + "/" + src.fileName))
                    break;
                src = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (src != null) {
            byte[] tmp = new byte[4096]; // 缓存
            try {
                File dstFile = new File(outfile);
                FileOutputStream mOutput = new FileOutputStream(dstFile);
                InputStream mAssets = context.getResources().openRawResource(resourceId);
                mAssets.skip(src.offset); // offset into the package file
                int offset = 0;
                while (offset < src.length) {
                    int bytesWanted = src.length - offset;
                    if (bytesWanted > 4096)
                        bytesWanted = 4096;
                    int numRead = mAssets.read(tmp, 0, bytesWanted);
                    mOutput.write(tmp, 0, numRead);
                    offset += numRead;
                }
                mOutput.close();
                mAssets.close();
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static byte[] getDataPath(String folder, String filename) {
        FileEntry file = null;
        for (int i = 0; i < entries.size(); i++) {
            file = entries.get(i);
            if (file.folder.equals(folder) && file.fileName.equals(filename))
                break;
            file = null;
        }
        if (file == null)
            return null;
        return getBytes(file.offset, file.length);
    }

    public static byte[] getDataPath(String path) {
        FileEntry file = null;
        for (int i = 0; i < entries.size(); i++) {
            file = entries.get(i);
            if (path.equals(file.folder + "/" + file.fileName))
                break;
            file = null;
        }
        if (file == null)
            return null;
        return getBytes(file.offset, file.length);
    }

    private static byte[] getBytes(int offset, int length) {  //得到压缩包内文件的函数
        byte[] ret = null;
        try {
            InputStream mAssets = context.getResources().openRawResource(resourceId);
            mAssets.skip(offset); // offset into the package file
            ret = new byte[length];
            mAssets.read(ret, 0, length);
            mAssets.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }
    // 将字节转为整型数据（小端序）
    public static int bytes2Int(byte[] b, int offset) {
        int s = b[offset] & 0xFF;
        s = s | ((b[offset + 1] & 0xFF) << 8);
        s = s | ((b[offset + 2] & 0xFF) << 16);
        s = s | ((b[offset + 3] & 0xFF) << 24);
        return s;
    }

    public static Context UniversalContex;
}

/*
 * Reads image data from the device media store through the content resolver of the context given
 * at construction. One method fetches a micro-kind thumbnail for an image id. The other queries
 * external images grouped into albums, reads each row's bucket, id, name, path and count, and
 * requests a thumbnail for that row's id.
 */
package cc.zuv.android.hardware.mediaservice;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

public class ZuvMediaService {
	
	private Context _context;
	
	public ZuvMediaService(Context context){
		_context = context;
	}
	
	/**
     * 获取图片缩略图
     */
    public Bitmap getImageThumbnail(long id) {
        ContentResolver cr = _context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // MICRO_KIND selects the smallest thumbnail size the media store keeps, and the default
        // Options object applies no custom decoding settings.
        Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id,
                MediaStore.Images.Thumbnails.MICRO_KIND, options);
        return bitmap;
    }
    
    /**
     * 获取图片相册
     */
    public void getImageFolders() {
        String[] projection= new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA,
            "count(" + MediaStore.Images.Media._ID + ')',
            };
        // closes the WHERE clause early to append a GROUP BY by bucket
        String selection=" 0==0) group by "+MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME+" --(";
        ContentResolver cr = _context.getContentResolver();
        
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
            selection, null, "");
        while (cursor.moveToNext()) {
            String bucketId = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
            String bucketName = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
            long id = cursor.getLong(cursor
                    .getColumnIndex(MediaStore.Images.Media._ID));
            String displayName = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
            String url = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            // Index 5 is the sixth projection entry, count(_id), so this reads the number of
            // images in the row's group by position rather than by column name.
            int count = cursor.getInt(5);
            getImageThumbnail(id);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }
}

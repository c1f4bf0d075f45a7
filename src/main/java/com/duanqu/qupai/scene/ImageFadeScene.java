/*
 * Builds the JSON description of a slideshow in which each photo is shown for a fixed time and
 * cross-fades into the next one. `load` sets the scene size and its length in frames, then adds
 * each photo with its time span, fade keyframes and a randomly chosen motion table. `setFileCrop`
 * turns each photo path into a file URI whose query holds a centred crop and sample size matching
 * the output aspect ratio. `getRotate` supplies the motion tables, which are fields shared by
 * every image.
 */
package com.duanqu.qupai.scene;

import android.net.Uri;

import com.duanqu.qupai.bean.PhotoModule;
import com.duanqu.qupai.jackson.JSONSupportImpl;
import com.duanqu.qupai.json.JSONSupport;

import java.io.File;
import java.util.List;
import java.util.Random;

public class ImageFadeScene implements SceneLoader {

    /**
     * The serializer passed to each scene builder made in `load`.
     */
    JSONSupport _JSON = new JSONSupportImpl();

    /**
     * Used to turn seconds into frames for the scene duration.
     */
    private int frameRate = 30;

    Random random = new Random();

    /**
     * 图片不放大不缩小
     */
    private float[] scaleCenter = {0, 0, 0, 1,
            0, 0, 0, 1.03f,
            0, 0, 0, 1.06f,
            0, 0, 0, 1.1f,
            0, 0, 0, 1};
    /**
     * 图片放大不缩小
     */
    private float[] scaleEnd = {0, 0, 0, 1,
            0, 0, 0, 1.03f,
            0, 0, 0, 1.06f,
            0, 0, 0, 1.09f,
            0, 0, 0, 1.1f};
    /**
     * 图片向左平移
     */
    private float[] translatex20 = {0, 0, 0, 1.1f,
            5, 0, 0, 1.1f,
            10, 0, 0, 1.1f,
            15, 0, 0, 1.1f,
            20, 0, 0, 1.1f};
    /**
     * 图片向右平移
     */
    private float[] translateNgx20 = {0, 0, 0, 1.1f,
            -5, 0, 0, 1.1f,
            -10, 0, 0, 1.1f,
            -15, 0, 0, 1.1f,
            -20, 0, 0, 1.1f};
    /**
     * 图片从左上角移动到右下角
     */
    private float[] translatexy20 = {0, 0, 0, 1.1f,
            5, 5, 0, 1.1f,
            10, 10, 0, 1.1f,
            15, 15, 0, 1.1f,
            20, 20, 0, 1.1f};
    /**
     * 图片从左下角移动到右上角
     */
    private float[] translatexyNG20 = {0, 0, 0, 1.1f,
            5, -5, 0, 1.1f,
            10, -10, 0, 1.1f,
            15, -15, 0, 1.1f,
            20, -20, 0, 1.1f};

    /**
     * 图片向下平移
     */
    private float[] translatey20 = {0, 0, 0, 1.1f,
            0, 5, 0, 1.1f,
            0, 10, 0, 1.1f,
            0, 15, 0, 1.1f,
            0, 20, 0, 1.1f};

    /**
     * 图片向上平移
     */
    private float[] translateyNg20 = {0, 0, 0, 1.1f,
            0, -5, 0, 1.1f,
            0, -10, 0, 1.1f,
            0, -15, 0, 1.1f,
            0, -20, 0, 1.1f};

    /**
     * 图片平移从左下角到又上角
     */
    private float[] translateyxNg20 = {0, 0, 0, 1.1f,
            -5, 5, 0, 1.1f,
            -10, 10, 0, 1.1f,
            -15, 15, 0, 1.1f,
            -20, 20, 0, 1.1f};
    /**
     * 图片从右上角移动到左下角
     */
    private float[] translatexyNg20 = {0, 0, 0, 1.1f,
            -5, -5, 0, 1.1f,
            -10, -10, 0, 1.2f,
            -15, -15, 0, 1.2f,
            -20, -20, 0, 1.2f};


    /**
     * 给定SWF模板名称
     * @return 模板名称
     */
    @Override
    public String getTitle() {
        return "ImageFade";
    }


    /**
     * 输出的json字段
     *
     * @param width            输出视频的宽度
     * @param height           输出视频的高度
     * @param photoList        图片的路径
     * @param continuedTime    单段时间
     * @param conversionTime    转场时间
     * @return json
     */
    @Override
    public String load(int width, int height, List<PhotoModule> photoList, double continuedTime, double conversionTime) {
        ImageFadeSceneBuilder _Scene = new ImageFadeSceneBuilder(_JSON);
        _Scene.setSize(width, height);
        // The scene length in frames is photo count × seconds per photo × 30; for example, 4
        // photos at 3.0 s give 360 frames.
        _Scene.setDuration((long) (photoList.size() * continuedTime * frameRate), frameRate, 1);
        for (int i = 0; i < photoList.size(); i++) {
            if (i == 0) {
                // The first image starts at 0 and stays opaque until half a transition before
                // `continuedTime`. Then it fades to 0 by half a transition after it. With
                // `continuedTime` 3 and `conversionTime` 1, it is opaque from 0 to 2.5 and fades
                // out by 3.5, overlapping the next image's fade-in.
                _Scene.addImage(setFileCrop(photoList.get(i).getPhotoPath().toString(), photoList.get(i).getWidth(),
                        photoList.get(i).getHeight(), width, height), width, height, 0, (float) continuedTime + (float) (conversionTime / 2),
                        new float[]{0, (float) continuedTime - (float) (conversionTime / 2), (float) continuedTime + (float) (conversionTime / 2)},
                        new float[]{1, 1, 0}, getRotate());
            } else {
                // Each later image starts half a transition before i × continuedTime, so its
                // fade-in overlaps the previous image's fade-out, and fades out like the first one.
                // For i = 1 with the same values, it starts at 2.5, is opaque at 3.5 and 5.5 and
                // reaches 0 at its end, 6.5.
                _Scene.addImage(setFileCrop(photoList.get(i).getPhotoPath().toString(), photoList.get(i).getWidth(),
                        photoList.get(i).getHeight(), width, height),
                        width, height, (float) (i * continuedTime - (float) (conversionTime / 2)), (float) (i * continuedTime + continuedTime + (float) (conversionTime / 2)),
                        new float[]{(float) (i * continuedTime - (float) (conversionTime / 2)), (float) (i * continuedTime + (float) (conversionTime / 2)),
                                (float) (i * continuedTime + conversionTime + (float) (conversionTime / 2)), (float) (i * continuedTime + continuedTime - (float) (conversionTime / 2)),
                                (float) (i * continuedTime + continuedTime + (float) (conversionTime / 2))
                        },
                        new float[]{0, 1, 1, 1, 0}, getRotate());
            }
        }

        try {
            // Any exception from the builder is rethrown as an `AssertionError`, so callers see no
            // checked exception.
            return _Scene.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }


    /**
     * Computes a centred crop with the output's aspect ratio and a whole-number sample size. All
     * values are written into the URI query as floats, after the original width and height.
     */
    private String setFileCrop(String filePath , float orignalWidth ,float orignalHeight ,float targetWidth, float targetHeight){

        float left = 0 ;
        float right = 0 ;
        float top = 0 ;
        float bottom = 0 ;
        int sample_size = 0 ;
        // Here the target is relatively wider, so the full width is kept and rows are trimmed. For
        // a 1080×1920 source and a 720×720 target: height 1080, top 420, bottom 1500, right 1080,
        // and sample size ceil(1080/720) = 2.
        if(targetWidth/targetHeight >= orignalWidth/orignalHeight ){
            left = 0 ;
            float height = targetHeight * orignalWidth / targetWidth ;
            top = (orignalHeight - height) / 2;
            bottom = height + (orignalHeight - height) / 2;
            right = orignalWidth ;
            if(!(orignalWidth/targetWidth <= 0)){
                // Rounding up keeps the sampled image at least as large as the target in this
                // dimension. When the source is smaller, the ratio is at most 1 and the sample
                // size is 1.
                sample_size = (int)Math.ceil(orignalWidth / targetWidth );
            }else{
                sample_size = (int)Math.ceil(targetWidth / orignalWidth );
            }
        }else{
            // The target is relatively taller, so full height is kept and columns are trimmed. For
            // a 1920×1080 source and a 720×720 target, width 1080, left 420, right 1500, and
            // sample size ceil(1080/720) = 2.
            top = 0 ;
            float width = orignalHeight * targetWidth / targetHeight ;
            left = (orignalWidth - width) / 2 ;
            right = width + (orignalWidth - width) / 2 ;
            // An odd whole-number right edge is lowered by one, so it becomes even.
            if(right  % 2 == 1){
                right = right-1 ;
            }

            bottom = orignalHeight ;
            if(!(width/targetWidth <= 0)) {
                sample_size = (int)Math.ceil(width / targetWidth);
            }else{
                sample_size = (int)Math.ceil(targetWidth / width);
            }
        }

        // The resulting query looks like "1080.0,1920.0,&left=0.0&top=420.0&…&sample-size=2",
        // attached to the file URI of the photo path.
        return Uri.fromFile(new File(filePath))
                .buildUpon()
                .encodedQuery(orignalWidth * 1.0 + "," + orignalHeight * 1.0 + ",&left=" + left + "&top=" + top + "&right=" + right + "&bottom=" + bottom + "&sample-size=" + sample_size)
                .build().toString();
    }


    /**
     * Picks one of the shared motion tables at random for each image added in `load`.
     */
    private float[] getRotate() {
        float[] data;
        // `nextInt(9)` returns a value from 0 to 8, each equally likely.
        switch (random.nextInt(9)) {
            case 0:
                data = scaleCenter;
                break;
            case 1:
                data = scaleEnd;
                break;
            case 2:
                data = translatex20;
                break;
            case 3:
                data = translateNgx20;
                break;
            case 4:
                data = translatexy20;
                break;
            case 5:
                data = translatexyNG20;
                break;
            case 6:
                data = translatey20;
                break;
            case 7:
                data = translateyNg20;
                break;
            case 8:
                data = translateyxNg20;
                break;
            case 9:
                data = translatexyNg20;
                break;
            default:
                data = scaleCenter;
                break;
        }
        return data;
    }
}

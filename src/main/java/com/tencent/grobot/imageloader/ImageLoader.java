/*
 * Starts a request for a String url through an a_2 builder obtained from e_2.b(ctx), and either
 * shows the result in an ImageView or runs it without one. load checks the arguments and picks the
 * transformations. loadReal then sets the placeholder and error images, registers a listener that
 * reports to the IServiceCallback, and starts the request. CenterCrop fits the bitmap to the
 * target size in a bitmap that may be reused from the pool. GlideRoundTransform then redraws it
 * with rounded corners whose radius scales with screen density.
 */
package com.tencent.grobot.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.a.a.a_2;
import com.a.a.d.b.a.c;
import com.a.a.d.d.a.d;
import com.a.a.d.d.a.r;
import com.a.a.e_2;
import com.a.a.h.b.k;
import com.tencent.grobot.core.IServiceCallback;

public class ImageLoader {

    /**
     * 加载图片，只支持本地文件和网络文件
     *
     * @param ctx         上下文
     * @param url         图片url
     * @param holder      占位图片
     * @param error       错误图片
     * @param radius      圆角半径大小
     * @param view        imageView
     * @param callback    callback
     */
    public static void load(Context ctx,
                            Object url,
                            Object holder,
                            Object error,
                            int radius,
                            ImageView view,
                            IServiceCallback callback) {
        /**
         * 非空判断
         */
        if (ctx == null || url == null) {
            // Only ctx and url must be non-null; a null view, holder, error or callback is
            // accepted.
            throw new IllegalArgumentException("ImageBridge has illegal argument!!");
        }
        // Any non-String url, such as an Integer, passes the check above but does nothing, and the
        // callback is never called.
        boolean isUrl = (url instanceof String);
        /**
         * 仅仅支持加载本地文件和网络文件
         */
        if (isUrl) {
            // With radius above 0, center crop runs first and rounding second, passed together in
            // one array. With 0 or a negative radius the image is loaded with no transformation.
            a_2 requestBuilder;
            /**
             * 是否将图片处理成圆角
             */
            if (radius > 0) {
                /**
                 * 居中裁剪后做圆角处理
                 */
                requestBuilder = e_2.b(ctx).a((String) url)
                        .c().a(new d[]{
                                new CenterCrop(ctx),
                                new GlideRoundTransform(ctx, radius)});
            } else {
                /**
                 * 原始图片，不做圆角处理
                 */
                requestBuilder = e_2.b(ctx).a((String) url);
            }
            loadReal(holder, error, view, callback, requestBuilder);
        }
    }

    /**
     * 加载图片逻辑
     *
     * @param tmpHolder     holder
     * @param error         error
     * @param view          view
     * @param callback      callback
     * @param requestBuilder requestBuilder
     */
    private static void loadReal(Object tmpHolder,
                                 Object error,
                                 ImageView view,
                                 final IServiceCallback callback,
                                 a_2 requestBuilder) {
        /**
         * 占位图片
         */
        if (tmpHolder != null) {
            // The placeholder may be a Drawable or an Integer resource id, and other types are
            // ignored. A null placeholder is set on purpose as a null Drawable.
            if (tmpHolder instanceof Drawable) {
                requestBuilder.a((Drawable) tmpHolder);
            } else if (tmpHolder instanceof Integer) {
                requestBuilder.a(((Integer) tmpHolder).intValue());
            }
        } else {
            requestBuilder.a((Drawable) null);
        }
        /**
         * 错误图片
         */
        if (error != null) {
            // The error image takes the same two types, but a null error image sets nothing on the
            // builder.
            if (error instanceof Drawable) {
                requestBuilder.b((Drawable) error);
            } else if (error instanceof Integer) {
                requestBuilder.b(((Integer) error).intValue());
            }
        }
        /**
         * 注册图片加载回调
         */
        requestBuilder.a(new com.a.a.h.d() {
            @Override
            public boolean onException(Exception e,
                                       Object model,
                                       k target,
                                       boolean isFirstResource) {
                // Failure is reported as code -1 with the exception message, or fallback text when
                // there is no exception, and 0 as the result object.
                if (callback != null) {
                    callback.onResult(-1, e != null ? e.getMessage() : "image load error", 0);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource,
                                           Object model,
                                           k target,
                                           boolean isFromMemoryCache,
                                           boolean isFirstResource) {
                if (callback != null) {
                    // Success is reported as code 0 with the loaded resource as the third
                    // argument.
                    callback.onResult(0, "image load success", resource);
                }
                return false;
            }
        });
        requestBuilder.d();
        // With no view, j() is called in place of a(view), so the listener above is the only way
        // the caller gets the result.
        if (view != null) {
            requestBuilder.a(view);
        } else {
            requestBuilder.j();
        }
    }

    /**
     * 圆角图片处理
     */
    public static class GlideRoundTransform extends d {
        private float radius = 0f;

        public GlideRoundTransform(Context context, int corner) {
            super(context);
            // Uses the system display density, not the context's, e.g. corner 8 at density 2.0
            // gives a radius of 16 pixels.
            this.radius = Resources.getSystem().getDisplayMetrics().density * corner;
        }

        @Override
        protected Bitmap transform(c pool,
                                   Bitmap toTransform,
                                   int outWidth,
                                   int outHeight) {
            return roundCrop(pool, toTransform);
        }

        private Bitmap roundCrop(c pool, Bitmap source) {
            if (source == null) {
                return null;
            }
            // The output is the same size as the source, so outWidth and outHeight are not used
            // here and sizing is left to the CenterCrop that runs first. A pooled bitmap is used
            // when the pool returns one, otherwise a new one is allocated.
            Bitmap result = pool.a(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                        Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The CLAMP shader paints the source pixels, and only the area inside the rounded
            // rectangle is drawn onto result.
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // The id includes the rounded radius, e.g. 16.0 gives the class name plus "16", so
            // different radii get different ids.
            return getClass().getName() + Math.round(radius);
        }
    }

    /**
     * bitmap图片缩放处理
     */
    public static class CenterCrop extends d {
        public CenterCrop(Context context) {
            super(context);
        }

        public CenterCrop(c bitmapPool) {
            super(bitmapPool);
        }

        @Override
        protected Bitmap transform(c pool, Bitmap bitmap, int width, int height) {
            // Asks the pool for a bitmap of the target size in the source's config, falling back
            // to ARGB_8888 when getConfig returns null.
            Bitmap toReuse = pool.a(width, height,
                    (bitmap.getConfig() != null) ? bitmap.getConfig() : Bitmap.Config.ARGB_8888);
            Bitmap result = r.a(toReuse, bitmap, width, height);
            // 未被使用的复用位图放回池中，放不回去则直接回收
            if (toReuse != null && toReuse != result && !pool.a(toReuse)) {
                toReuse.recycle();
            }
            return result;
        }

        @Override
        public String getId() {
            // A fixed id, so every CenterCrop instance shares it whatever its target size.
            return "CenterCrop.com.bumptech.glide.load.resource.bitmap";
        }

    }
}

/*
 * Native part of CameraView: turns an NV21 camera frame into ARGB pixels, row by row, and makes
 * the pixels near the reference colour transparent so the background shows through them.
 */
#include <jni.h>

static int clamp(int value)
{
	return value < 0 ? 0 : value > 255 ? 255 : value;
}

/*
 * The reference colour comes as Java bytes widened to int (255 arrives as -1), so each channel is
 * taken as unsigned. ta and tb are the squared near and far tolerances: a pixel whose squared RGB
 * distance d from the reference is at most ta is transparent, at least tb opaque, and in between
 * its alpha rises linearly. When ta >= tb every d falls in one of the first two cases.
 */
JNIEXPORT void JNICALL Java_org_drarador_greenskreen_CameraView_toRGB(JNIEnv *env, jobject view,
		jbyteArray pixels, jint width, jint height, jintArray rgb,
		jint rRef, jint gRef, jint bRef, jint ta, jint tb)
{
	unsigned char *yuv = (*env)->GetPrimitiveArrayCritical(env, pixels, NULL);
	jint *out = (*env)->GetPrimitiveArrayCritical(env, rgb, NULL);
	int kr = rRef & 0xff, kg = gRef & 0xff, kb = bRef & 0xff;
	for (int j = 0; j < height; j++)
	{
		/* One interleaved V,U pair serves two columns of two rows. */
		const unsigned char *vu = yuv + width * height + (j >> 1) * width;
		for (int i = 0; i < width; i++)
		{
			int y = yuv[j * width + i] - 16;
			int v = vu[i & ~1] - 128;
			int u = vu[(i & ~1) + 1] - 128;
			/* ITU-R BT.601, in fixed point with 10 fraction bits. */
			y = (y < 0 ? 0 : y) * 1192;
			int r = clamp((y + 1634 * v) >> 10);
			int g = clamp((y - 833 * v - 400 * u) >> 10);
			int b = clamp((y + 2066 * u) >> 10);
			int d = (r - kr) * (r - kr) + (g - kg) * (g - kg) + (b - kb) * (b - kb);
			int a = d <= ta ? 0 : d >= tb ? 255 : 255 * (d - ta) / (tb - ta);
			out[j * width + i] = (jint)((unsigned)a << 24 | r << 16 | g << 8 | b);
		}
	}
	(*env)->ReleasePrimitiveArrayCritical(env, rgb, out, 0);
	(*env)->ReleasePrimitiveArrayCritical(env, pixels, yuv, JNI_ABORT);
}

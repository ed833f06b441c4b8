/*
 * Holds a RenderScript context and a YUV-to-RGB intrinsic whose output element is four unsigned
 * bytes per pixel (U8_4). The constructor creates only these two; the allocations and type
 * builders start null and are public for callers to set up.
 */
package com.jalvelio.webproject.util.tool;

import android.content.Context;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.support.annotation.RequiresApi;

public final class RenderScriptYuvConverter {
    public RenderScript renderScript;
    public Allocation inputAllocation;
    public Allocation outputAllocation;
    public ScriptIntrinsicYuvToRGB yuvToRgbScript;
    public Type.Builder inputTypeBuilder;
    public Type.Builder outputTypeBuilder;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public RenderScriptYuvConverter(Context context) {
        renderScript = RenderScript.create(context);
        yuvToRgbScript = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
    }
}

/*
 * Draws a captcha image for a code string: a random light gradient background, six gray curves,
 * the characters in random dark colors with small random rotations and vertical shifts, then 80
 * gray dots. The layers go onto one ARGB_8888 bitmap in that order, so the curves lie under the
 * text and the dots on top of it. One Paint is passed through the curve, text and dot steps, so
 * each step sets the style, color and alpha it depends on. width must be at least 3 and height at
 * least 1, because the random positions use width/3 and height as bounds.
 */
package com.m2m.health.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import java.util.Random;

public class ImgCode {
    /**
     * A new Random on each call means two images of the same code differ in colors and layout; the
     * returned bitmap goes to the caller.
     */
    public static Bitmap createCaptchaImage(String code, int width, int height) {
        // 1. 创建空白位图
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        Random random = new Random();

        // 2. 设置背景
        canvas.drawColor(getRandomLightColor(random));
        drawGradientBackground(canvas, width, height, random); // 绘制渐变背景

        // 3. 绘制干扰线（随机曲线）
        drawInterferenceLines(canvas, width, height, paint, random);

        // 4. 绘制验证码文字（实现居中）
        drawCaptchaText(canvas, code, width, height, paint, random);

        // 5. 绘制干扰点
        drawInterferenceDots(canvas, width, height, paint, random);

        return bitmap;
    }

    // 绘制验证码文字内容
    private static void drawCaptchaText(Canvas canvas, String code, int width, int height, Paint paint, Random random) {
        // The size is a fixed 50 px, so a narrow bitmap or a long code can push characters past
        // the edges, and startX then goes negative.
        paint.setTextSize(50); // 字体大小
        paint.setFakeBoldText(true); // 文字加粗
        paint.setAntiAlias(true); // 抗锯齿

        // 计算验证码总宽度，实现居中
        float totalWidth = 0;
        float[] charWidths = new float[code.length()];
        for (int i = 0; i < code.length(); i++) {
            charWidths[i] = paint.measureText(String.valueOf(code.charAt(i)));
            totalWidth += charWidths[i];
        }
        // 字符间距（适当调整增加美观度）
        float spaceWidth = width * 0.1f + random.nextFloat() * width * 0.1f; // 动态间距
        totalWidth += spaceWidth; // 总宽度 = 字符总宽 + 间距总宽

        // 起始X坐标（居中）
        float startX = (width - totalWidth) / 2;
        // spaceWidth, between 10% and 20% of width, is split evenly into length+1 gaps, with one
        // before the first character and one after the last. For example, width 200, four
        // characters 30 px wide and spaceWidth 30 give totalWidth 150, startX 25 and a gap of 6;
        // the characters are drawn at 31, 67, 103 and 139, and the last ends at 169, leaving 31 px
        // on each side.
        float spaceAvg = spaceWidth / (code.length() + 1); // 每个字符间的实际间距
        float currentX = startX + spaceAvg;

        // 计算字符垂直居中位置
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // height / 2 is integer division; subtracting the mean of top and bottom puts the middle
        // of the font's full height on the middle row. For example, height 80 with top -50 and
        // bottom 13 gives a baseline of 40 + 18.5 = 58.5.
        float baseY = height / 2 - (fontMetrics.top + fontMetrics.bottom) / 2;

        for (int i = 0; i < code.length(); i++) {
            // An opaque color also resets alpha to 255, undoing the alpha of 100 left on the
            // shared paint by the curve step.
            paint.setColor(getRandomDarkColor(random)); // 随机深色
            // save and restore bracket each rotation, so every angle applies to one character only
            // and angles don't add up across characters.
            canvas.save();
            // 字符随机旋转
            float rotateAngle = random.nextFloat() * 30 - 15; // -15°~15°（不要太大，否则看不清）
            // The pivot's y is the baseline, so each character turns about the point on the
            // baseline under its middle.
            canvas.rotate(rotateAngle, currentX + charWidths[i]/2, baseY); // 以字符中心为旋转点
            // 字符Y轴随机偏移（增加层次感，避免所有字符在一条线）
            float yOffset = random.nextFloat() * 10 - 5; // -5~5像素
            canvas.drawText(String.valueOf(code.charAt(i)), currentX, baseY + yOffset, paint);
            canvas.restore();
            // Advances by the measured width plus one gap; the rotation and the y shift don't
            // change where the next character starts.
            currentX += charWidths[i] + spaceAvg;
        }
    }

    // 绘制干扰线（随机曲线）
    private static void drawInterferenceLines(Canvas canvas, int width, int height, Paint paint, Random random) {
        paint.setStrokeWidth(1.5f);
        paint.setStyle(Paint.Style.STROKE); // 只描线，不填充曲线围成的区域
        for (int i = 0; i < 6; i++) { // 6条曲线干扰
            paint.setColor(Color.GRAY); // 灰色干扰（不影响文字识别）
            // Alpha must be set after setColor, which would otherwise make the gray opaque again.
            paint.setAlpha(100); // 半透明（降低干扰强度）
            // 随机生成贝塞尔曲线控制点
            int x1 = random.nextInt(width/3);
            int y1 = random.nextInt(height);
            int x2 = width - random.nextInt(width/3);
            int y2 = random.nextInt(height);
            Path path = new Path();
            path.moveTo(x1, y1);
            path.quadTo(x1 + (x2-x1)/2 + random.nextInt(20)-10, y1 + (y2-y1)/2 + random.nextInt(20)-10, x2, y2);
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL); // 文字用填充
    }

    // 绘制干扰点
    private static void drawInterferenceDots(Canvas canvas, int width, int height, Paint paint, Random random) {
        // drawPoint uses the stroke width as the dot size, so each dot is a 2 px mark.
        paint.setStrokeWidth(2f);
        for (int i = 0; i < 80; i++) { // 80个干扰点
            paint.setColor(Color.GRAY);
            // Drawn after the text, so dots can cover parts of characters; alpha 70 keeps them
            // faint.
            paint.setAlpha(70);
            canvas.drawPoint(random.nextInt(width), random.nextInt(height), paint);
        }
    }

    // 绘制背景渐变
    private static void drawGradientBackground(Canvas canvas, int width, int height, Random random) {
        // 随机生成两种浅色（避免太白看不清）
        int color1 = getRandomVeryLightColor(random);
        int color2 = getRandomVeryLightColor(random);
        // Runs corner to corner across the whole rectangle; a Paint of its own keeps the shader
        // off the shared paint used for curves, text and dots.
        LinearGradient gradient = new LinearGradient(0, 0, width, height, color1, color2, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(gradient);
        canvas.drawRect(0, 0, width, height, paint);
    }

    // 生成随机浅色（用于背景）
    private static int getRandomLightColor(Random random) {
        int r = 200 + random.nextInt(55); // 200~254
        int g = 200 + random.nextInt(55);
        int b = 200 + random.nextInt(55);
        return Color.argb(255, r, g, b);
    }

    // 生成随机更浅色（用于渐变）
    private static int getRandomVeryLightColor(Random random) {
        int r = 220 + random.nextInt(35); // 220~254
        int g = 220 + random.nextInt(35);
        int b = 220 + random.nextInt(35);
        return Color.argb(255, r, g, b);
    }

    // 生成随机深色（用于文字，确保对比度）
    private static int getRandomDarkColor(Random random) {
        int r = random.nextInt(100); // 0~99
        int g = random.nextInt(100);
        int b = random.nextInt(100);
        return Color.argb(255, r, g, b);
    }
}

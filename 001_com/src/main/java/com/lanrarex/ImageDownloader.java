package com.lanrarex;

/** The image downloader Global keeps; images are loaded through BitmapLoader (Global.imageCache). */
public class ImageDownloader {
}

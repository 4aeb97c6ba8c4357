package com.zenratix.dwzs2.UtilAll;

import androidx.core.content.FileProvider;

/*
*文件共享
 */
public class DWZSMyFileProvider extends FileProvider {
}

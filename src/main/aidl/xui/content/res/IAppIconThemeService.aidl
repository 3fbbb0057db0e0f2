package xui.content.res;

interface IAppIconThemeService {
    String getThemeIconInfo(String inPackageName, String inResourcePath);
    String getThemeIconInfoByFileName(String fileName);
    long getTimeStamp();
}

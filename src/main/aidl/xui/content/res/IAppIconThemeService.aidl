package xui.content.res;

interface IAppIconThemeService {
    String getThemeIconInfo(String inPackageName, String inResoucePath);
    String getThemeIconInfoByFileName(String fileName);
    long getTimeStamp();
}

/*
 * Runs on the IntentService worker thread to refresh the saved launch-page ad. It finds the local
 * path of the open-page JSON config, reads and parses it into OpenPageDTO, and drops null items
 * and items whose valid flag is not "1". It then picks one item, either by sorted rotation or at
 * random, and saves it through AdvertiseConfig. Any failure along the way clears the saved config
 * and stops the service: no local path, an empty file, a parse error or no remaining items. The
 * caller passes the previously shown item id and config version as extras; rotation continues from
 * that id only when the version still matches.
 */
package com.wellebex.main.ad;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.wellebex.common.utils.FileUtils;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.LightUtils;
import com.wellebex.main.ad.model.OpenPageDTO;
import com.wellebex.main.ad.model.OpenPageItemDTO;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * 描述：处理广告配置信息的服务类
 */

public class AdvertiseConfigService extends IntentService {

    /**
     * Extra keys the starter uses to pass the id of the item shown last time and the version of
     * the config it came from.
     */
    public static final String KEY_UNI_CODE = "configUniCode";
    public static final String KEY_VERSION = "configVersion";
    /** 目录名称 */
    private static final String PAGE_DIR = "openpage";
    /** 配置文件名称 */
    private static final String PAGE_NAME = "openPage";
    /** 控制文件地址模板 */
    private static final String CONTROL_URL_FORMAT = "%s.vhost.light.com/control/%s";
    /** 图片地址模板 */
    private static final String IMAGE_URL_FORMAT = "%s.vhost.light.com/control/image/%s";

    public AdvertiseConfigService() {
        super("AdvertiseConfigService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Both stay null when no intent is given, which makes sequential rotation start again at
        // the first sorted item.
        String configUniCode = null;
        String configVersion = null;
        if (intent != null) {
            // 获取启动页配置唯一标示code
            configUniCode = intent.getStringExtra(KEY_UNI_CODE);
            // 获取启动页配置版本号
            configVersion = intent.getStringExtra(KEY_VERSION);
        }

        // 获取配置文件
        String filePath = null;
        // Up to three attempts, each followed by a 2 s sleep if it failed, the third included. So
        // giving up costs about 6 s on this worker thread.
        int retryTimes = 3;
        while (retryTimes-- > 0 && filePath == null) {
            filePath = LightUtils.getRealUrl(String.format(CONTROL_URL_FORMAT, PAGE_DIR, PAGE_NAME), false);
            // Only a result that does not start with "http" is accepted as a readable file path.
            // An empty or still-remote result counts as missing and triggers the next retry.
            if (TextUtils.isEmpty(filePath) || (filePath != null && filePath.startsWith("http"))) {
                filePath = null;
            }
            if (filePath == null) {
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                }
            }
        }
        if (filePath == null) {
            // 没有配置信息，则删除之前的配置
            clearAdvertiseConfig();
            return;
        }
        // 读取配置文件内容
        String configJson = FileUtils.readFile(filePath);
        if (TextUtils.isEmpty(configJson)) {
            // 没有配置信息，则删除之前的配置
            clearAdvertiseConfig();
            return;
        }
        HsLog.debug(configJson);
        // 解析配置文件
        OpenPageDTO openPageDTO = null;
        // A parse failure is only logged; openPageDTO stays null and the config is cleared just
        // below.
        try {
            openPageDTO = JSON.parseObject(configJson, OpenPageDTO.class);
        } catch (Exception e) {
            HsLog.debug("解析配置文件失败");
        }
        if (openPageDTO == null) {
            // 没有配置信息，则删除之前的配置
            clearAdvertiseConfig();
            return;
        }

        // 获取配置项数据
        List<OpenPageItemDTO> items = null;
        // The list is filtered in place, walking backwards so that remove(i) never shifts an
        // element not yet visited. If the column or its item list is null, the exception is caught
        // and items stays null, which leads to the clear below.
        try {
            items = openPageDTO.getColumn().getItems();
            for(int i=items.size()-1;i>=0;i--){
                OpenPageItemDTO openPageItemDTO = items.get(i);
                if(openPageItemDTO == null){
                    items.remove(i);
                    continue;
                }
                if(!"1".equals(openPageItemDTO.getValidFlag())){
                    items.remove(i);
                }
            }
        } catch (Exception e) {
            HsLog.debug("解析column下的items数据失败");
        }
        if (items == null || items.size() <= 0) {
            // 没有配置信息，则删除之前的配置
            clearAdvertiseConfig();
            return;
        }

        // 更新配置信息
        AdvertiseConfigModel model = new AdvertiseConfigModel();
        // 设置倒计时
        model.setCountDown(openPageDTO.getCountDownSeconds());
        // 设置是否显示跳过按钮
        model.setShowSkip(openPageDTO.getSkipButton() == 1);

        // 从文件路径中截取版本号
        String versionNum = extractVersion(filePath);
        // 设置当前版本号
        model.setVersionNum(versionNum);
        // 是否按排序顺序轮流展示，否则随机选取
        boolean sequential = openPageDTO.getShufflingRule() == 1;
        // 配置项
        OpenPageItemDTO item = null;
        // With a single valid item the shuffling rule does not matter.
        if (items.size() == 1) {
            // 只有一个配置项，则使用第1个，不需要进行比较
            item = items.get(0);
        } else if (sequential) {
            // The previous id is honoured only when the version from the extras equals this file's
            // version. After a config change, rotation restarts at the first sorted item.
            configUniCode = versionNum.equals(configVersion) ? configUniCode : null;
            // 将配置项转换为数组
            OpenPageItemDTO[] itemArray = items.toArray(new OpenPageItemDTO[items.size()]);
            // 对数组中的数据进行排序
            Arrays.sort(itemArray, new Comparator<OpenPageItemDTO>() {
                @Override
                public int compare(OpenPageItemDTO o1, OpenPageItemDTO o2) {
                    return compareSortNum(o1, o2);
                }

                // Compares sortNum as strings, with null treated as "0". The order is therefore
                // lexicographic: "10" sorts before "2". Arrays.sort on objects is stable, so items
                // with equal sortNum keep their list order.
                public int compareSortNum(OpenPageItemDTO o1, OpenPageItemDTO o2) {
                    String sortNum1 = o1.getSortNum() != null ? o1.getSortNum() : "0";
                    String sortNum2 = o2.getSortNum() != null ? o2.getSortNum() : "0";
                    return sortNum1.compareTo(sortNum2);
                }
            });

            // 查找当前配置项在数组中的位置
            int pos = -1;
            if (configUniCode != null) {
                for (int i = 0; i < itemArray.length; i++) {
                    if (configUniCode.equals(itemArray[i].getOpenPageId())) {
                        pos = i;
                        break;
                    }
                }
            }
            // 没有找到或已经是最后一个，则从第一个开始，否则取下一个
            int nextPos = (pos == -1 || pos == itemArray.length - 1) ? 0 : pos + 1;
            item = itemArray[nextPos];
        } else {
            Random rand = new Random();
            // Each valid item has the same chance, independent of what was shown before.
            item = items.get(rand.nextInt(items.size()));
        }
        if (item != null) {
            model.setUniCode(item.getOpenPageId());
            model.setImageName(item.getOpenPageName());
            model.setJumpAddress(item.getJumpAddress());
            String imageUrl = item.getImageUrl();
            // A "res:" prefix is stripped, and the bare name is put into the image URL template
            // under the openpage directory. The result is then resolved through
            // LightUtils.getRealUrl like the config file itself.
            if (imageUrl != null && imageUrl.startsWith("res:")) {
                imageUrl = imageUrl.substring("res:".length());
            }
            imageUrl = String.format(IMAGE_URL_FORMAT, PAGE_DIR, imageUrl);
            // 获取图片真实地址
            model.setImageUrl(LightUtils.getRealUrl(imageUrl, false));
            AdvertiseConfig.saveConfig(getApplicationContext(), model);
        } else {
            AdvertiseConfig.clearConfig(getApplicationContext());
        }
        stopSelf();
    }

    /**
     * 清除启动页配置
     */
    private void clearAdvertiseConfig() {
        // Shared exit for every "no usable config" case, so the previously saved ad is never shown
        // once the config is gone.
        AdvertiseConfig.clearConfig(getApplicationContext());
        stopSelf();
    }

    /**
     * 从文件路径中提取版本号
     *
     * @param filePath
     *         文件路径
     *
     * @return 版本号
     */
    private String extractVersion(String filePath) {
        // lastIndexOf is case-sensitive, so the file name "openPage" does not match the directory
        // "openpage". The +1 skips the separator after the directory. Example:
        // ".../openpage/abc/openPage" gives "abc".
        int pos = filePath.lastIndexOf(PAGE_DIR);
        String relativePath = filePath.substring(pos + PAGE_DIR.length() + 1);
        String versionNum = relativePath.split(File.separator)[0];
        return versionNum;
    }

}

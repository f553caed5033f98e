/*
 * Turns the newest cached recording row into a saved transcript. It reads the latest
 * LocalSpeechTemp and writes a WAV from its PCM file and text JSON. It then joins the JSON text
 * chunks into one string and saves a LocalSpeechText record. saveInBackground runs this on a new
 * thread, while saveCachedSpeech itself blocks. Any exception is logged, not thrown.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.sd.quantum.ble.stt.model.TextChunkT;
import com.sd.quantum.ble.table.LocalSpeechTemp;
import com.sd.quantum.ble.table.LocalSpeechText;

import java.lang.reflect.Type;
import java.util.List;
import java.util.UUID;

import org.litepal.LitePal;

/**
* 将临时表中缓存的语音生成wav文件，并保存为语音转文字记录
 * */
public class ServiceStarter {

    public static void saveInBackground(Context context){
        new Thread(()->{
            saveCachedSpeech(context);
        }).start();
    }


    public static void saveCachedSpeech(Context context){

        try {

            //查询temp表数据
            LocalSpeechTemp localSpeechTemp = LitePal.order("create_time desc")
                    .findFirst(LocalSpeechTemp.class);
            // Nothing is saved when there is no temp row or its PCM file is gone, and the temp
            // data is then left in place.
            if(localSpeechTemp==null){
                return;
            }
            String pcm_path = localSpeechTemp.getPcm_path();
            if(!FileUtils.fileExists(pcm_path)){
                return;
            }

            String jsonStr = localSpeechTemp.getTxt_json();
            String file_dir = Environment.getExternalStorageDirectory().getPath()+"/"
                    +context.getPackageName()+"/stt_wav/";
            String file_name = localSpeechTemp.getName()+".wav";
            String wav_file_path = file_dir + file_name;

            //生成wav
            TranscriptWriter.write(pcm_path,wav_file_path,jsonStr);

            StringBuilder builder = new StringBuilder();
            Gson gson = new Gson();
            Type type = new TextChunkListType().getType();
            // Gson needs the TypeToken subclass to keep the List's element type at runtime.
            List<TextChunkT> textChunkList = gson.fromJson(jsonStr,type);
            for(TextChunkT item : textChunkList){
                builder.append(item.getTxt());
            }

            // The temp row's creation time is used for the time, create time and update time
            // alike, and a fresh UUID with its dashes removed identifies the record.
            String cur_time = localSpeechTemp.getCreate_time();
            LocalSpeechText localSpeechText = new LocalSpeechText();
            String uuidName = UUID.randomUUID().toString().replaceAll("-", "");
            localSpeechText.setUuid(uuidName);
            localSpeechText.setTime(localSpeechTemp.getCreate_time());
            localSpeechText.setPath(wav_file_path);
            localSpeechText.setStt_text(builder.toString());
            localSpeechText.setDuration(localSpeechTemp.getDuration());
            localSpeechText.setName(file_name);
            localSpeechText.setCreate_time(cur_time);
            localSpeechText.setUpdate_time(cur_time);
            localSpeechText.save();

            //删除pcm文件，删除temp表数据
            DeviceInitializer.deleteDirectoryAsync(StoragePaths.PCM_DIR);
            LitePal.deleteAll(LocalSpeechTemp.class);


        }catch (Exception e){
            LogHelper.logError("保存缓存语音转文字文件失败："+ e.getMessage());
        }
    }

}

/*
 * Runs one server sync step each time execute is called, choosing the request from the sync
 * command that the home model reports. Every request goes through the one LightHttp2 with this
 * object as listener. onHttpRespondContent picks a parser by the response's what code and stores
 * the result in a text cache file or the cache database. On success it saves a stamp read from the
 * response headers with updateAccessStamp, then removes the command from m_cmd_exec. release stops
 * and drops the connection, leaving m_light_http null for any later request.
 */
package com.torrono.imusic.kalaok.model;

import android.content.Context;

import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.LightHttp2;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryAllMusicSpellBriefResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryAllTopicListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryAllTopicSongcodeResponsePackage;
import com.torrono.imusic.kalaok.comm.QuerySongListRequestPackage;
import com.torrono.imusic.kalaok.comm.QuerySongListResponsePackage;
import com.torrono.imusic.kalaok.util.CacheDatabase;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.HomeConstant;

import java.util.HashSet;

import org.apache.http.Header;

 public class SyncServerData implements OnHttpResponseListener {

	Context m_context;

    /**
     * The single connection that every query method receives from execute.
     */
    LightHttp2 m_light_http;	
	

	public SyncServerData(Context ctx)
	{
		m_context = ctx;
		
		// Created here because execute and both callbacks use the set without a null check.
		m_cmd_exec = new HashSet<Integer>();
		m_light_http = new LightHttp2();
	}
	
	public void release()
	{
		 if(m_light_http!=null)
		 {
			 m_light_http.stopConnect();
		 }
		 m_light_http = null;
		 
		if(m_cmd_exec!=null)
			m_cmd_exec.clear();
	}

     void LOG(String s)
     {
    	 System.out.println("SyncServerData: "+s);
     }
     
     /**
      * Sync command ids with a request in flight, keyed the same way as getSyncCommand values;
      * execute skips any command found here.
      */
     HashSet<Integer> m_cmd_exec;
     
     /**
      * Returns the command it sent, or 0 if the model has no command, the command is still in
      * flight, or it is not one of the five handled here. For example, if SYNC_ALL_SINGER is
      * reported again before its response arrives, this returns 0 and sends nothing.
      */
     public int execute()
     {
     	int ret = 0;
     	
     	int t = Home.getInstance(m_context).getHomeModel().getSyncCommand();
     	// Zero or a negative value means there is nothing to sync.
     	if(t>0)
     	{
     		if(m_cmd_exec.contains(t))
     		{
     		}
     		else
     		{
     			ret = t;
     			
     			switch(t)
     			{
     			case HomeConstant.SYNC_ALL_TOPIC_TEXT:
     				if(!m_cmd_exec.contains(t))
     				{
     					queryAllTopic(m_light_http);
     				}
     				break;
     			case HomeConstant.SYNC_RECOMMEND_SONG_LIST:
     				if(!m_cmd_exec.contains(t))
     				{
     					queryRecommendSongList(m_light_http);
     				}
     				break;
     			case HomeConstant.SYNC_TOPIC_SONG_CODE:
     				if(!m_cmd_exec.contains(t))
     				{
     					queryTopicSongs(m_light_http);
     				}
     				break;
     			// Only command 4 is marked in flight here. The mark stays until its response
     			// arrives or its request throws.
     			case HomeConstant.SYNC_ALL_SINGER:
     				m_cmd_exec.add(t);
     				queryAllSinger(m_light_http);
     				break;
     			case HomeConstant.SYNC_ALL_SONG:
     				queryAllSong(m_light_http);
     				break;
     			default:
     				// An unrecognised command sends nothing, so the caller is told there was no
     				// work.
     				ret = 0;
     				break;
     			}
     		}
     	}
     	
     	return ret;
     }

      /**
       * Asks for the first page of 10 mp3 entries under the fixed topic code, with an empty spell
       * key; a good response is cached as mp3_new_song.dat.
       */
      void queryRecommendSongList(LightHttp2 light_http)
      {
    	QuerySongListRequestPackage req = new QuerySongListRequestPackage();

    	
    	req.m_media_format = new MediaFormat();
        req.m_media_format.m_format = "mp3";
        
     	req.m_page_request = new PageRequest();
     	req.m_page_request.m_page_code = 1;
     	req.m_page_request.m_page_row = 10;
     	req.m_topic_code = "mp3_new_song";
     	req.m_spell_key = "";
     	
     	Home.getInstance(m_context).getHomeInterface().querySongList(light_http,req, this);
    	  
      }
      
      void queryAllTopic(LightHttp2 light_http)
      {
    	  Home.getInstance(m_context).getHomeInterface().queryAllTopic(light_http, Home.getInstance(m_context).getHomeModel().getUserId(), "mp3",this);
      }
      void queryTopicSongs(LightHttp2 light_http)
      {
   	  // Sent through the generic command call, so the response comes back with what equal to
   	  // CMD_QUERY_ALL_TOPIC_SONG_CODE.
   	  Home.getInstance(m_context).getHomeInterface().postCommandLight(light_http,KalaOKProtocol.CMD_QUERY_ALL_TOPIC_SONG_CODE, Home.getInstance(m_context).getHomeModel().getUserId(),this);
      }
      void queryAllSinger(LightHttp2 light_http)
      {
    	  Home.getInstance(m_context).getHomeInterface().queryAllSingerSpellBrief(light_http,Home.getInstance(m_context).getHomeModel().getUserId(),this);
      }
      void queryAllSong(LightHttp2 light_http)
      {
    	  Home.getInstance(m_context).getHomeInterface().queryAllSongSpellBrief(light_http,Home.getInstance(m_context).getHomeModel().getUserId(),this);
      }
      
 	@Override
	public void onHttpRespondContent(int what, int code, String content ,Header[] headers, Object tag) {
		 
		LOG("what:"+what+ " code:"+code);
		

		 boolean b_success = false;
		 
		 // Each branch parses its own response type. On a parse error or non-zero result it
		 // returns early without updating the stamp; only the what 63 branch clears m_cmd_exec.
		 if(what==KalaOKProtocol.CMD_QUERY_SONG_LIST)
		 {
			 QuerySongListResponsePackage rsp = new QuerySongListResponsePackage();
			 int _code = JSONParser.parse(content, rsp);

             
             // Both the parser's return code and the server's result field must be 0 for the data
             // to be used.
             if(_code!=0 || rsp.result!=0)
            	 return;
             
             // The raw JSON is written to the cache file only when the response code is not
             // FILE_CHACHE_SUCCESS.
             if(code!=HomeConstant.FILE_CHACHE_SUCCESS) {
            	 Home.getInstance(m_context).getHomeModel().writeTextFileCache("mp3_new_song.dat", content);
             }
             b_success = true;

		 }
		 else
		 if(what==KalaOKProtocol.CMD_QUERY_ALL_TOPIC)
		 {
			 QueryAllTopicListResponsePackage rsp = new QueryAllTopicListResponsePackage();
			 
			 int _code = JSONParser.parse(content, rsp);
			 
			 if(_code!=0 || rsp.result!=0)
            	 return;

			 if(code!=HomeConstant.FILE_CHACHE_SUCCESS) {
                 Home.getInstance(m_context).getHomeModel().writeTextFileCache("mp3_query_all_topic.dat", content);
             }
             b_success = true;
             
		 }
		 else
		 if(KalaOKProtocol.CMD_QUERY_ALL_TOPIC_SONG_CODE==what)
		 {
			 QueryAllTopicSongcodeResponsePackage rsp = new QueryAllTopicSongcodeResponsePackage();
			 
			 int _code = JSONParser.parse(content, rsp);
			 if(_code!=0 || rsp.result!=0)
            	 return;
			 
			 // A database helper is opened for each response and closed right after the single
			 // update.
			 CacheDatabase cache_database = new CacheDatabase(m_context);
             cache_database.update_topic_song(rsp.m_lst_topic_media_code);
             cache_database.closeDatabase();

             b_success = true;
             
           
		 }
		 else
		 if(what==KalaOKProtocol.CMD_QUERY_ALL_SINGER_BY_SPELL)
		 {
			 QueryAllMusicSpellBriefResponsePackage rsp = new QueryAllMusicSpellBriefResponsePackage();

			 int _code = JSONParser.parse(content, rsp);
			 if(_code!=0 || rsp.result!=0)
			 {
			 	 m_cmd_exec.remove(HomeConstant.getSyncCommandFromHttp(what));
			  	 return;
			 }

			 CacheDatabase cache_database = new CacheDatabase(m_context);
			 // Singers and songs go through the same update_music call; only the second argument
			 // differs, 1 here and 0 for songs below.
			 cache_database.update_music(rsp.m_spell_brief_list,1);
			 cache_database.closeDatabase();
			 
			 b_success = true;
			 
		 }
		 else
		 if(what==KalaOKProtocol.CMD_QUERY_ALL_SONG_BY_SPELL)
		 {
			 QueryAllMusicSpellBriefResponsePackage rsp = new QueryAllMusicSpellBriefResponsePackage();

			 int _code = JSONParser.parse(content, rsp);
			 if(_code!=0 || rsp.result!=0)
			  	 return;

			 CacheDatabase cache_database = new CacheDatabase(m_context);
			 cache_database.update_music(rsp.m_spell_brief_list,0);
			 cache_database.closeDatabase();
			 
			 b_success = true;
		 }

		 if(b_success)
		 {
			 {
				 // Turns the HTTP what back into the sync command, so the stamp and the in-flight
				 // removal use the same key that execute checks. A singer response maps to
				 // SYNC_ALL_SINGER, so the next execute may send it again.
				 int cmd = HomeConstant.getSyncCommandFromHttp(what);
				 int stamp = HomeConstant.getHeaderCommandStamp(m_context,cmd, headers);
				 Home.getInstance(m_context).getHomeModel().updateAccessStamp(cmd, stamp);
				 
				 m_cmd_exec.remove(cmd);
			 }
		 }
		 
		 
	}

	@Override
	public void onException(int what, Exception ex, Object tag) {
		LOG("what:"+what+ " exception:"+ex.getMessage());
		 {
			 // A failed request only clears the in-flight mark, with no stamp update, so the next
			 // execute can send the same command again.
			 int cmd = HomeConstant.getSyncCommandFromHttp(what);
			 m_cmd_exec.remove(cmd);
		 }
	}
	


}

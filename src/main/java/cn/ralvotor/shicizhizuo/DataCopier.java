/*
 * Copies the app's bundled data files from the APK assets into the directories named by AppPaths,
 * and also offers a text-file reader and a file-size check. copyAllDatabases calls every per-file
 * copy method in turn and returns false if any of them failed, without stopping early. Each copy
 * method first decides whether its target is stale, either from its modification time against a
 * fixed cutoff or from its length. If it is stale, the method shows a toast and streams the asset
 * over the target. It then closes both streams and deletes the target if the copy failed. The
 * shared dateFormat turns each cutoff string into milliseconds.
 */
package cn.ralvotor.shicizhizuo;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;

public class DataCopier {
	// 数据库文件复制
	private final Context context;
	/**
	 * Parses the fixed cutoff strings into epoch milliseconds. No time zone is set, so each cutoff
	 * is read in the device's default zone, and the same string gives a different instant on
	 * devices in different zones. SimpleDateFormat keeps parse state, so one instance must not be
	 * used by two threads at once.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	
	
	public DataCopier(Context context) {
		this.context = context;
	}
	
	/**
     * 打开text文件，将文件逐行读出存放在String变量中
     * @param sourceFileName 数据文件存放路径，相对路径为context的assets目录下文件
     * @param context 指示是否为资源文件，若否，请为null
     * @return 文件数据
     */
    public static String readTextFile(String sourceFileName, Context context) {
    	InputStream in = null;
        // Stays empty if the file cannot be opened or holds no lines, so a caller cannot tell a
        // missing file from an empty one by the result.
        String fText = "";

        try {
        	// A null context means sourceFileName is a filesystem path; otherwise it is relative
        	// to the assets root.
        	if(context == null) {
	            in = new FileInputStream(sourceFileName);
        	} else {
        		in = context.getAssets().open(sourceFileName);
        	}
            if (in != null) {
                // Decodes with the platform default charset, which is UTF-8 on Android.
                InputStreamReader tmp = new InputStreamReader( in );
                BufferedReader buffreader = new BufferedReader(tmp);
                String line;

                // readLine strips a trailing \n, \r or \r\n, and one \n is then appended to every
                // line, the last included, so a file holding a\r\nb returns a\nb\n.
                while (( line = buffreader.readLine()) != null) {
                    fText += line + "\n";
                }
                in.close();
            }
        } catch (FileNotFoundException e) {
            // Only a missing file lands here. A read error partway through goes to the next
            // handler and returns the lines read so far.
            Log.d("OpenFile", "The File doesn't not exist.");
        } catch (IOException e) {
            Log.d("OpenFile", e.getMessage());
            try { if (in != null) in.close(); } catch (IOException e1) { }
        }
        return fText;
    }

    /**
     * 
     * @param fName file name
     * @param target_len file length to check
     * @return true if file exist and its length more than or equal target_len, or false
     */
    public static boolean isFileComplete(Context context, final String fName, final int target_len) {
    	try{
    		// Built by plain concatenation, so shiciDir and fName must supply the path separator
    		// between them.
    		final String path = AppPaths.shiciDir + fName;
    		File dir = new File(AppPaths.shiciDir);
    		// Checked first, so a missing directory gives false without probing the file itself.
    		if(!dir.exists()) return false;
    		
    		File file = new File(path);
    		// Compares length only, not content: with target_len 1000, a 999-byte file gives false
    		// and a 1000-byte file gives true; target_len 0 reduces this to an existence check.
    		return file.exists() && file.length() >= target_len;
    	} catch(Exception e) {
    		// Any exception, such as a SecurityException from the file checks, is reported as
    		// incomplete.
    		return false;
    	}
    }
    
    /**
     * 获取应用程序所需数据库文件
     * @return 复制结果
     */
    public boolean copyAllDatabases() {
    
    	try {
    		// Only shici.db and quansongci.db go into shiciDir; the other files go into
    		// vendorDir, which their own methods create.
    		File dir = new File(AppPaths.shiciDir);
    		if(!dir.exists()) {
    			// mkdir makes only the last path level, and its result is ignored. If the
    			// directory is still missing, copyShiciDb and copyQuansongciDb fail when they open
    			// their target and return false.
    			dir.mkdir();
    		}
    	} catch(Exception e) {
    	}
    	
    	// Each copy below runs even after an earlier one has failed, so one broken asset does not
    	// block the rest; success only records whether all of them worked.
    	boolean success = true;
    	
    	//copy yunbiao.db
    	if(!copyYunbiaoDb()) {
			Log.e("DATA_MANGER", "拷贝韵表数据库文件出错");
			success = false;
		}
    	
    	//copy gelv.db
    	if(!copyGelvDb()) {
			Log.e("DATA_MANGER", "拷贝格律数据库文件出错");
			success = false;
		}
    	
    	//copy zxsc_tsc.dat
    	if(!copyTscFile()) {
			Log.e("DATA_MANGER", "拷贝提示词文件出错");
			success = false;
		}
    	
    	//copy zxsc_words.info
    	if(!copyWordsInfo()) {
			Log.e("DATA_MANGER", "拷贝关联词文件出错");
			success = false;
		}
    	
    	//copy quantangshi_psy.index
    	if(!copyPsyIndex()) {
			Log.e("DATA_MANGER", "拷贝全唐诗平水韵文件出错");
			success = false;
		}
    	
    	//copy quantangshi_clzy.index
    	if(!copyClzyIndex()) {
			Log.e("DATA_MANGER", "拷贝全唐诗平水韵文件出错");
			success = false;
		}
    	
    	//copy zxsc_zidist.dat
    	if(!copyZidistFile()) {
			Log.e("DATA_MANGER", "拷贝字典文件出错");
			success = false;
		}
    	
    	//copy shici.db
    	if(!copyShiciDb()) {
			Log.e("DATA_MANGER", "拷贝全唐诗数据库出错");
			success = false;
		}
    	
    	//copy quansongci.db
    	if(!copyQuansongciDb()) {
			Log.e("DATA_MANGER", "拷贝全宋词数据库出错");
			success = false;
		}
    	
    	// True only if all nine copy methods returned true, including those that found their file
    	// current and copied nothing.
    	return success;
    }

	/**
	 * Recopies quansongci.db from assets into shiciDir when the target is missing or was last
	 * modified before the cutoff. Returns true both after a good copy and when no copy was needed.
	 */
	public boolean copyQuansongciDb() {
		try{
			final String tarPath = AppPaths.shiciDir + "quansongci.db";
			
			final long timestamp = dateFormat.parse("2018/03/01 18:00:00").getTime();
			
			boolean updated = false;
			File file = new File(tarPath);
			// lastModified is 0 for a missing file, so that case is below any cutoff as well.
			// Writing the file sets its modification time to the time of the copy, so a copied
			// file passes this test on later calls.
			long mTime = file.lastModified();
			if(!file.exists() || (mTime < timestamp)) {
				String str="";
				// For a missing file length() is 0, so the toast reads 0bytes, followed by the
				// notice on the next line.
				str = str + file.length() + "bytes\n"; 
				str = str + "拷贝需更新的数据……";
				Toast.makeText(context, str, Toast.LENGTH_LONG).show();
				updated = true;
			}
			boolean result = true;
			// Both streams are declared outside the copy block so that the shared cleanup below
			// can close whichever one was opened.
			InputStream is = null;
			FileOutputStream os = null;
			if(updated) {
				is = context.getAssets().open("quansongci.db");
		    	try {
		    		// Opening the output truncates any old target at once, so from this point a
		    		// failure leaves no usable copy behind.
		    		os = new FileOutputStream(tarPath);
	
		    		if(is != null && os != null) {
		    			int count = 0;  
		    			// 7*1024 gives 7168 bytes per read, so a 20000-byte asset is written in
		    			// three chunks of 7168, 7168 and 5664 bytes.
		    			byte[] buffer = new byte[7*1024]; 
		    			// read returns -1 at the end of the asset, which ends the loop.
		    			while ((count = is.read(buffer)) > 0) {  
		    				os.write(buffer, 0, count);  
		    			}  
		    		} else {
		    			result = false;
		    		}
		    	} catch(IOException e) {
		    		// A copy cut short, e.g. by a full storage, fails; its partial target is
		    		// deleted below so that a later start does not take it as current.
		    		result = false;
		    	}
			}
			
			// Runs after both success and failure. Errors while closing are ignored and leave
			// result unchanged.
			try {
				if(os != null) {
					os.close();
				}
				if(is != null) {
					is.close();
				}
			} catch(Exception e) {
			}
			
			// Deletes only when the output was opened. If opening the target itself failed, os is
			// null, nothing was truncated, and any old file is left in place.
			if(!result && os != null) {
				file.delete();
			}
			// False only for a failed copy; a target that is already current gives true and is not
			// touched.
			return result;
		} catch(Exception e) {
			// A parse error or a missing asset ends here as false.
			return false;
		}
	}

	/**
	 * Same update rule and copy steps as copyQuansongciDb, for shici.db and with the same cutoff,
	 * so both shiciDir files are refreshed under one rule.
	 */
	public boolean copyShiciDb() {
		try{
			final String tarPath = AppPaths.shiciDir + "shici.db";
			
			final long timestamp = dateFormat.parse("2018/03/01 18:00:00").getTime();
			
			boolean updated = false;
			File file = new File(tarPath);
			long mTime = file.lastModified();
			// The test is strict: a file last modified one second before the cutoff is recopied,
			// but one modified exactly at the cutoff is kept.
			if(!file.exists() || (mTime < timestamp)) {
				String str="";
				str = str + file.length() + "bytes\n"; 
				str = str + "拷贝需更新的数据……";
				Toast.makeText(context, str, Toast.LENGTH_LONG).show();
				updated = true;
			}
			boolean result = true;
			InputStream is = null;
			FileOutputStream os = null;
			if(updated) {
				is = context.getAssets().open("shici.db");
		    	try {
		    		os = new FileOutputStream(tarPath);
	
		    		if(is != null && os != null) {
		    			int count = 0;  
		    			byte[] buffer = new byte[7*1024]; 
		    			while ((count = is.read(buffer)) > 0) {  
		    				os.write(buffer, 0, count);  
		    			}  
		    		} else {
		    			result = false;
		    		}
		    	} catch(IOException e) {
		    		// Covers a failure both when opening the target and partway through the copy;
		    		// in the first case os stays null, so no delete follows.
		    		result = false;
		    	}
			}
			
			try {
				if(os != null) {
					os.close();
				}
				if(is != null) {
					is.close();
				}
			} catch(Exception e) {
			}
			
			if(!result && os != null) {
				file.delete();
			}
			return result;
		} catch(Exception e) {
			return false;
		}
	}
	
	/**
    * 读取预存放在assets文件夹中的数据文件，并存入指定存储路径下；
    * 该功能主要为读取数据库文件，将数据库文件存入手机中；
    */
   public boolean copyYunbiaoDb() {
   	// Targets vendorDir, created here if missing; only the last path level is made.
   	try {
   		// Built by concatenation, like every vendorDir target, so vendorDir must end with a path
   		// separator.
   		final String tarPath = AppPaths.vendorDir + "yunbiao.db";
   		final File dir = new File(AppPaths.vendorDir);
           if(!dir.exists()) {
           	// The result of mkdir is not checked. If it fails, the FileOutputStream below throws,
           	// and the method returns false.
           	dir.mkdir();
           }
           
           // yunbiao.db has its own cutoff. Each file's modification time is tested separately, so
           // one file can be recopied while the others are kept.
           final long timestamp = dateFormat.parse("2016/04/14 16:10:00").getTime();
           
           boolean updated = false;
           File file = new File(tarPath);
           long mTime = file.lastModified();
           if(!file.exists() || (mTime < timestamp)) {
               String str="";
               str = str + file.length() + "bytes\n"; 
               str = str + "拷贝需更新的数据……";
               Toast.makeText(context, str, Toast.LENGTH_LONG).show();
               updated = true;
           }
           boolean result = true;
           InputStream is = null;
           FileOutputStream os = null;
           if(updated) {
               is = context.getAssets().open("yunbiao.db");
           	try {
           		os = new FileOutputStream(tarPath);
   
           		if(is != null && os != null) {
           			int count = 0;  
                   	byte[] buffer = new byte[7*1024]; 
                   	while ((count = is.read(buffer)) > 0) {  
                       	os.write(buffer, 0, count);  
                   	}  
           		} else {
           			result = false;
           		}
           	} catch(IOException e) {
           		result = false;
           	}
           }
           
           try {
               if(os != null) {
                   os.close();
               }
               if(is != null) {
                   is.close();
               }
           } catch(Exception e) {
           }
           
           if(!result && os != null) {
           	file.delete();
           }
           // True when the file was current or was copied in full; false after a failed copy, with
           // the partial file already deleted.
           return result;
   	} catch(Exception e) {
   		return false;
   	}
   }
   
   /**
    * 读取预存放在assets文件夹中的数据文件，并存入指定存储路径下；
    * 该功能主要为读取数据库文件，将数据库文件存入手机中；
    */
   public boolean copyGelvDb() {
   	// Copies gelv.db into vendorDir under the time-based rule, with a cutoff of its own.
   	try {
   		final String tarPath = AppPaths.vendorDir + "gelv.db";
   		final File dir = new File(AppPaths.vendorDir);
   		// The cutoff is parsed before the directory check, so a parse failure returns false
   		// without creating vendorDir.
   		final long timestamp = dateFormat.parse("2015/09/13 20:00:00").getTime();
           if(!dir.exists()) {
           	dir.mkdir();
           }
           
           boolean updated = false;
           File file = new File(tarPath);
           long mTime = file.lastModified();
           if(!file.exists() || (mTime < timestamp)) {
               String str="";
               str = str + file.length() + "bytes\n"; 
               str = str + "拷贝需更新的数据……";
               Toast.makeText(context, str, Toast.LENGTH_LONG).show();
               updated = true;
           }
           boolean result = true;
           InputStream is = null;
           FileOutputStream os = null;
           if(updated) {
               is = context.getAssets().open("gelv.db");
           	try {
           		os = new FileOutputStream(tarPath);
   
           		if(is != null && os != null) {
           			int count = 0;  
                   	byte[] buffer = new byte[7*1024]; 
                   	while ((count = is.read(buffer)) > 0) {  
                       	os.write(buffer, 0, count);  
                   	}  
           		} else {
           			result = false;
           		}
           	} catch(IOException e) {
           		result = false;
           	}
           }
           
           try {
               if(os != null) {
                   os.close();
               }
               if(is != null) {
                   is.close();
               }
           } catch(Exception e) {
           }
           
           if(!result && os != null) {
           	file.delete();
           }
           // False also when the asset is missing, because the open call throws into the outer
           // catch before any output is created.
           return result;
       } catch(Exception e) {
       	return false;
       }
   }

   /**
    * 读取预存放在assets文件夹中的数据文件，并存入指定存储路径下；
    */
  public boolean copyTscFile() {
  	// Copies zxsc_tsc.dat into vendorDir under the time-based rule, using the same cutoff string
  	// as copyWordsInfo.
  	try {
  		final String tarPath = AppPaths.vendorDir + "zxsc_tsc.dat";
  		final File dir = new File(AppPaths.vendorDir);
          final long timestamp = dateFormat.parse("2015/11/19 22:30:00").getTime();
          if(!dir.exists()) {
          	dir.mkdir();
          }
          
          
          
          boolean updated = false;
          File file = new File(tarPath);
          long mTime = file.lastModified();
          // A missing file and an old file take the same path; the toast shows the current length,
          // which is 0 when the file is missing.
          if(!file.exists() || (mTime < timestamp)) {
              String str="";
              str = str + file.length() + "bytes\n"; 
              str = str + "拷贝需更新的数据……";
              Toast.makeText(context, str, Toast.LENGTH_LONG).show();
              updated = true;
          }
          boolean result = true;
          InputStream is = null;
          FileOutputStream os = null;
          if(updated) {
              is = context.getAssets().open("zxsc_tsc.dat");
          	try {
          		os = new FileOutputStream(tarPath);
  
          		if(is != null && os != null) {
          			int count = 0;  
                  	byte[] buffer = new byte[7*1024]; 
                  	while ((count = is.read(buffer)) > 0) {  
                      	os.write(buffer, 0, count);  
                  	}  
          		} else {
          			result = false;
          		}
          	} catch(IOException e) {
          		result = false;
          	}
          }
          
          try {
              if(os != null) {
                  os.close();
              }
              if(is != null) {
                  is.close();
              }
          } catch(Exception e) {
          }
          
          if(!result && os != null) {
          	file.delete();
          }
          // True when no copy was needed, so callers cannot tell from the result whether the file
          // was rewritten.
          return result;
      } catch(Exception e) {
      	return false;
      }
  }

  /**
   * 读取预存放在assets文件夹中的数据文件，并存入指定存储路径下；
   */
  public boolean copyZidistFile() {
  	// Copies zxsc_zidist.dat into vendorDir under the time-based rule, with a cutoff of its own.
  	try {
  		final String tarPath = AppPaths.vendorDir + "zxsc_zidist.dat";
  		final File dir = new File(AppPaths.vendorDir);
          if(!dir.exists()) {
          	dir.mkdir();
          }
          
          final long timestamp = dateFormat.parse("2015/09/27 22:00:00").getTime();
          
          boolean updated = false;
          File file = new File(tarPath);
          long mTime = file.lastModified();
          // A target touched after the cutoff by anything other than this method also counts as
          // current, since only the time is checked.
          if(!file.exists() || (mTime < timestamp)) {
              String str="";
              str = str + file.length() + "bytes\n"; 
              str = str + "拷贝需更新的数据……";
              Toast.makeText(context, str, Toast.LENGTH_LONG).show();
              updated = true;
          }
          boolean result = true;
          InputStream is = null;
          FileOutputStream os = null;
          if(updated) {
              is = context.getAssets().open("zxsc_zidist.dat");
          	try {
          		os = new FileOutputStream(tarPath);
  
          		if(is != null && os != null) {
          			int count = 0;  
                  	byte[] buffer = new byte[7*1024]; 
                  	while ((count = is.read(buffer)) > 0) {  
                      	os.write(buffer, 0, count);  
                  	}  
          		} else {
          			result = false;
          		}
          	} catch(IOException e) {
          		result = false;
          	}
          }
          
          try {
              if(os != null) {
                  os.close();
              }
              if(is != null) {
                  is.close();
              }
          } catch(Exception e) {
          }
          
          if(!result && os != null) {
          	file.delete();
          }
          // False after a failed copy or any exception; the partial target is removed first, so
          // the next call sees the file as missing and copies again.
          return result;
      } catch(Exception e) {
      	return false;
      }
  }
  
  /**
   * 读取预存放在assets文件夹中的数据文件，并存入指定存储路径下；
   */
  public boolean copyWordsInfo() {
  	// Copies zxsc_words.info into vendorDir under the time-based rule, with the same cutoff as
  	// copyTscFile.
  	try {
  		final String tarPath = AppPaths.vendorDir + "zxsc_words.info";
  		final File dir = new File(AppPaths.vendorDir);
  		final long timestamp = dateFormat.parse("2015/11/19 22:30:00").getTime();
  		if(!dir.exists()) {
          	dir.mkdir();
          }
          
          
          
          boolean updated = false;
          File file = new File(tarPath);
          long mTime = file.lastModified();
          if(!file.exists() || (mTime < timestamp)) {
              String str="";
              str = str + file.length() + "bytes\n"; 
              str = str + "拷贝需更新的数据……";
              Toast.makeText(context, str, Toast.LENGTH_LONG).show();
              updated = true;
          }
          boolean result = true;
          InputStream is = null;
          FileOutputStream os = null;
          if(updated) {
              is = context.getAssets().open("zxsc_words.info");
          	try {
          		os = new FileOutputStream(tarPath);
  
          		if(is != null && os != null) {
          			int count = 0;  
                  	byte[] buffer = new byte[7*1024]; 
                  	while ((count = is.read(buffer)) > 0) {  
                      	os.write(buffer, 0, count);  
                  	}  
          		} else {
          			result = false;
          		}
          	} catch(IOException e) {
          		result = false;
          	}
          }
          
          try {
              if(os != null) {
                  os.close();
              }
              if(is != null) {
                  is.close();
              }
          } catch(Exception e) {
          }
          
          if(!result && os != null) {
          	file.delete();
          }
          // A close error after a full copy is ignored and still gives true.
          return result;
      } catch(Exception e) {
      	return false;
      }
  }
  
  /**
   * 读取预存放在assets文件夹中的数据文件，并存入指定存储路径下；
   */
  public boolean copyPsyIndex() {
  	// Unlike the time-based copy methods, decides staleness by the length of quantangshi_psy.index
  	// alone, not by its modification time.
  	try {
  		final String tarPath = AppPaths.vendorDir + "quantangshi_psy.index";
  		final File dir = new File(AppPaths.vendorDir);
          
          if(!dir.exists()) {
          	dir.mkdir();
          }
          
          // Minimum accepted length: a 200000-byte file is below 351106 and is recopied, while a
          // file of 351106 bytes or more is kept.
          final long fileLen = 351106;
          boolean updated = false;
          File file = new File(tarPath);
          // length() is 0 for a missing file, so that case also fails the size test.
          long len = file.length();
          // The modification time plays no part, so a file of at least the required length is
          // never replaced, whatever its contents.
          if(!file.exists() || (len < fileLen)) {
              String str="";
              str = str + file.length() + "bytes\n"; 
              str = str + "拷贝需更新的数据……";
              Toast.makeText(context, str, Toast.LENGTH_LONG).show();
              updated = true;
          }
          boolean result = true;
          InputStream is = null;
          FileOutputStream os = null;
          if(updated) {
              is = context.getAssets().open("quantangshi_psy.index");
          	try {
          		os = new FileOutputStream(tarPath);
  
          		if(is != null && os != null) {
          			int count = 0;  
                  	byte[] buffer = new byte[7*1024]; 
                  	while ((count = is.read(buffer)) > 0) {  
                      	os.write(buffer, 0, count);  
                  	}  
          		} else {
          			result = false;
          		}
          	} catch(IOException e) {
          		result = false;
          	}
          }
          
          try {
              if(os != null) {
                  os.close();
              }
              if(is != null) {
                  is.close();
              }
          } catch(Exception e) {
          }
          
          if(!result && os != null) {
          	file.delete();
          }
          // After a successful copy the target has the asset's length, so whether the next call
          // copies again depends on that length against fileLen.
          return result;
      } catch(Exception e) {
      	return false;
      }
  }
  
  /**
   * 读取预存放在assets文件夹中的数据文件，并存入指定存储路径下；
   */
  public boolean copyClzyIndex() {
  	// Same length-based rule as copyPsyIndex, applied to quantangshi_clzy.index with its own
  	// minimum length.
  	try {
  		final String tarPath = AppPaths.vendorDir + "quantangshi_clzy.index";
  		final File dir = new File(AppPaths.vendorDir);
          
          if(!dir.exists()) {
          	dir.mkdir();
          }
          
          // For example, a 357529-byte file is recopied, while one of 357530 bytes is kept.
          final long fileLen = 357530;
          boolean updated = false;
          File file = new File(tarPath);
          long len = file.length();
          if(!file.exists() || (len < fileLen)) {
              String str="";
              str = str + file.length() + "bytes\n"; 
              str = str + "拷贝需更新的数据……";
              Toast.makeText(context, str, Toast.LENGTH_LONG).show();
              updated = true;
          }
          boolean result = true;
          InputStream is = null;
          FileOutputStream os = null;
          if(updated) {
              is = context.getAssets().open("quantangshi_clzy.index");
          	try {
          		os = new FileOutputStream(tarPath);
  
          		if(is != null && os != null) {
          			int count = 0;  
                  	byte[] buffer = new byte[7*1024]; 
                  	while ((count = is.read(buffer)) > 0) {  
                      	os.write(buffer, 0, count);  
                  	}  
          		} else {
          			result = false;
          		}
          	} catch(IOException e) {
          		result = false;
          	}
          }
          
          try {
              if(os != null) {
                  os.close();
              }
              if(is != null) {
                  is.close();
              }
          } catch(Exception e) {
          }
          
          if(!result && os != null) {
          	file.delete();
          }
          // False after a failed copy, with any partial file deleted; true otherwise, including
          // when no copy was needed.
          return result;
      } catch(Exception e) {
      	return false;
      }
  }
  
}

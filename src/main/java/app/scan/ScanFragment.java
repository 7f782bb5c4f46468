/*
 * Shows a screen listing device details and the content of each scan broadcast, and rebuilds the
 * list when a matching broadcast arrives. The receiver is registered on resume and unregistered on
 * pause. Each intent is turned into rows through runScanTask, and the adapter's list is replaced
 * when that LiveData emits to the fragment. The adapter picks a binding branch from each row's
 * code, which is also the layout it inflates. Between broadcasts the receiver keeps the previous
 * scan and its rows, and path images are loaded with retries and a MediaStore fallback.
 */
package app.scan;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LiveData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import app.widget.KitFragment;
import app.scan.binding.DetailItemHolder;
import app.scan.binding.ImageItemHolder;
import app.scan.binding.ScanFragmentBinding;
import app.scan.binding.TextItemHolder;
import app.kit.KitBase;
import app.adapter.BaseRecyclerAdapter;

public class ScanFragment extends KitFragment {
  /**
   * All rows are ScanResult items, and the bind branch is chosen from each row's code.
   */
  public final BaseRecyclerAdapter<ScanResult> resultAdapter =
      new BaseRecyclerAdapter<ScanResult>(0) {
        // Used for rows that carry an action and for the device info link at position 1.
        public final int highlightColor = Color.parseColor("#FF00C853");

        @Override
        public int getItemViewType(int position) {
          return getItem(position).code;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
          // viewType goes straight to inflate, so each row code from getItemViewType must be a
          // layout resource id.
          return createHolder(android.view.LayoutInflater.from(group.getContext()).inflate(viewType, group, false));
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
          ScanResult result = getItem(position);
          int type = result.code;
          if (type == ItemType.TEXT) {
            TextItemHolder itemHolder = holder.getBinding(TextItemHolder::bind);
            itemHolder.label.setText(result.label);
            itemHolder.value.setText(result.value);
            // Holders are reused, so a listener left from an earlier position-1 binding is cleared
            // before the colour branch decides whether to add one again.
            itemHolder.value.setOnClickListener(null);
            // Branch order sets priority: a value containing "失败" is red even when the row has an
            // action or sits at position 1. Position 1 gets its click only when neither earlier
            // case applies.
            if (getCodeManager(ScanFragment.this).getTextCodec().containsSequence(result.value, "失败")) {
              itemHolder.value.setTextColor(Color.RED);
            } else if (result.action != null) {
              itemHolder.value.setTextColor(highlightColor);
            } else if (position == 1) {
              itemHolder.value.setTextColor(highlightColor);
              bindClickListener(ScanFragment.this, itemHolder.value, this::showDeviceInfo);
            } else {
              itemHolder.value.setTextColor(getColorResource(ScanFragment.this, com.gp.android.prirobex.R.color.color_333333));
            }
          } else if (type == ItemType.DETAIL) {
            DetailItemHolder itemHolder = holder.getBinding(DetailItemHolder::bind);
            itemHolder.label.setText(result.label);
            itemHolder.value.setText(result.value);
            // Caps the value at 60 percent of screen width, e.g. 648 px on a 1080 px screen, so
            // long JSON text wraps within that width.
            itemHolder.value.setMaxWidth(
                (int)
                    (getDisplayManager(ScanFragment.this).getResourceKit().getScreenWidth()
                        * 0.6));
            bindImageClickListener(
                ScanFragment.this, itemHolder.value, view -> showDetailJson(result, view));
          } else if (type == ItemType.IMAGE) {
            ImageItemHolder itemHolder = holder.getBinding(ImageItemHolder::bind);
            itemHolder.label.setText(result.label);
            Bitmap bitmap = result.imageBitmap;
            itemHolder.image.setImageBitmap(bitmap);
            // GONE removes the image's space, so a row without a bitmap shows only its label.
            itemHolder.image.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
            if (bitmap != null) {
              bindThumbnailClickListener(
                  ScanFragment.this, itemHolder.image, view -> showImagePreview(bitmap, result, view));
            }
          }
        }

        // Builds a new DeviceInfoFragment on each click and shows it in the hosting activity.
        private void showDeviceInfo(View view) {
          DeviceInfoFragment dialog = new DeviceInfoFragment();
          dialog.showInContext(ScanFragment.this.getActivity());
        }

        // Receives the re-indented JSON when the detail task emits. Nothing is shown if the kit's
        // isNotEmpty check fails.
        private void showTextDialog(String json) {
          if (getTextManager(ScanFragment.this).isNotEmpty(json)) {
            TextView textView = new TextView(ScanFragment.this.getContext());
            getLayoutManager(ScanFragment.this).getResourceKit().setPaddingAll(textView, 30);
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundColor(Color.parseColor("#7B000000"));
            textView.setText(json);
            fromView(textView).showAsDialog(ScanFragment.this.getActivity());
          }
        }

        // Re-indents the row value as JSON, two spaces per level, through runDetailTask, and shows
        // it when the LiveData emits to the host fragment.
        private void showDetailJson(ScanResult result, View view) {
          runDetailTask(
                  ScanFragment.this, () -> new JSONObject(result.value).toString(2))
              .observe(getHostFragment(ScanFragment.this), this::showTextDialog);
        }

        // Scales the preview so its longer side equals screen width. For example, a 2160x1080
        // bitmap on a 1080 px screen gives a ratio of 2.0 and a 1080x540 view, and a 540x270
        // bitmap gives 0.5 and the same 1080x540.
        private void showImagePreview(Bitmap bitmap, ScanResult result, View view) {
          int screenWidth = getImageManager(ScanFragment.this).getResourceKit().getScreenWidth();
          int maxSize = Math.max(bitmap.getWidth(), bitmap.getHeight());
          float ratio = maxSize * 1f / screenWidth;
          ImageView imageView = new ImageView(ScanFragment.this.getContext());
          ViewGroup.LayoutParams layoutParams =
              new ViewGroup.LayoutParams(
                  (int) (bitmap.getWidth() / ratio), (int) (bitmap.getHeight() / ratio));
          imageView.setLayoutParams(layoutParams);
          imageView.setBackgroundColor(Color.BLACK);
          imageView.setImageBitmap(result.imageBitmap);
          fromView(imageView).showAsDialog(ScanFragment.this.getActivity());
        }
      };
  /**
   * Its two fields carry state from one broadcast to the next.
   */
  public final BroadcastReceiver scanReceiver =
      new BroadcastReceiver() {
        // Holds only the scan rows after the three header rows, so appending them to a new list
        // adds no second header.
        public ArrayList<ScanResult> lastItems;
        public ScanResult lastResult;

        // Builds the full row list: three fixed header rows, then rows for this scan, then
        // possibly the previous scan's rows.
        private List buildItems(Intent param) {
          ArrayList list = new ArrayList();
          list.add(new ScanResult(ItemType.TEXT, "设备型号", Build.MODEL));
          list.add(new ScanResult(ItemType.TEXT, "设备信息", "        查看"));
          list.add(new ScanResult(ItemType.DIVIDER, null, null));
          ArrayList list2 = new ArrayList();
          // Starts with a failure text as its value, which is what the row shows unless
          // parseScanIntent replaces it.
          ScanResult scanResult = new ScanResult(ItemType.TEXT, "扫描结果", "解析失败");
          scanResult.parseScanIntent(param);
          list2.add(scanResult);
          list2.add(
              new ScanResult(
                  ItemType.TEXT,
                  "扫描时间",
                  (scanResult.scanTime == 0L)
                      ? ""
                      : getDateManager(ScanFragment.this)
                          .getDateFormatter()
                          .formatDateTime(new Date(scanResult.scanTime))));
          ScanResult imageResult;
          // Image sources are tried in a fixed order: imageSavePath, then imagePath, then
          // imageData. Only the first one present is used, and a null decode turns the row into a
          // text row with the failure text.
          if (scanResult.imageSavePath != null) {
            // loadBitmapFromPath can sleep between attempts, so this call may block for up to 400
            // ms of sleep plus decode time.
            scanResult.imageBitmap =
                getFileImageManager(ScanFragment.this)
                    .callSafely(
                        () -> loadBitmapFromPath(ScanFragment.this, scanResult.imageSavePath));
            if (scanResult.imageBitmap == null) {
              imageResult = new ScanResult(ItemType.TEXT, "扫描图片", "解析失败");
            } else {
              imageResult = new ScanResult(ItemType.IMAGE, "扫描图片", null);
              imageResult.imageBitmap = scanResult.imageBitmap;
            }
          } else if (scanResult.imagePath != null) {
            scanResult.imageBitmap =
                getUriImageManager(ScanFragment.this)
                    .callSafely(() -> loadBitmapFromPath(ScanFragment.this, scanResult.imagePath));
            if (scanResult.imageBitmap == null) {
              imageResult = new ScanResult(ItemType.TEXT, "扫描图片", "解析失败");
            } else {
              imageResult = new ScanResult(ItemType.IMAGE, "扫描图片", null);
              imageResult.imageBitmap = scanResult.imageBitmap;
            }
          } else if (scanResult.imageData == null) {
            // Reached only when neither path nor byte data is present.
            imageResult = new ScanResult(ItemType.TEXT, "扫描图片", "无图片信息");
          } else {
            scanResult.imageBitmap =
                getBytesImageManager(ScanFragment.this)
                    .callSafely(
                        () ->
                            BitmapFactory.decodeByteArray(
                                scanResult.imageData, 0, scanResult.imageData.length));
            if (scanResult.imageBitmap == null) {
              imageResult = new ScanResult(ItemType.TEXT, "扫描图片", "解析失败");
            } else {
              imageResult = new ScanResult(ItemType.IMAGE, "扫描图片", null);
              imageResult.imageBitmap = scanResult.imageBitmap;
            }
          }
          list2.add(imageResult);
          // The size is shown unless both sides are at most 0. For example, 0 by 480 still gives
          // "0x480", while 0 by 0 gives a row with a null value.
          if (scanResult.imageWidth <= 0L && scanResult.imageHeight <= 0L) {
            list2.add(new ScanResult(ItemType.TEXT, "图片大小", null));
          } else {
            list2.add(
                new ScanResult(
                    ItemType.TEXT,
                    "图片大小",
                    scanResult.imageWidth + "x" + scanResult.imageHeight));
          }
          list2.add(new ScanResult(ItemType.TEXT, "条码类型", scanResult.dataType));
          list2.add(new ScanResult(ItemType.TEXT, "条码位置", scanResult.dataLocationPoints));
          // The DETAIL row is added only when callSafely yields a string. A null result leaves it
          // out.
          String extraJson =
              getTextDecodeManager(ScanFragment.this)
                  .callSafely(() -> scanResult.extraJson.toString());
          if (extraJson != null) {
            list2.add(new ScanResult(ItemType.DETAIL, "扫描信息", extraJson));
          }
          list.addAll(list2);
          // Same value from a different action: the previous result rows are shown too
          if (lastResult == null
              || lastItems == null
              || getCompareManager(ScanFragment.this).areEqual(lastResult.action, scanResult.action)
              || !getCompareManagerSecondary(ScanFragment.this).areEqual(lastResult.value, scanResult.value)) {
            // Only the newest scan keeps its bitmap. The previous one is released when a new
            // result replaces it, and is freed once no view draws it any more.
            if (lastResult != null && lastResult.imageBitmap != null) {
              lastResult.imageBitmap = null;
            }
            lastResult = scanResult;
            lastItems = list2;
          } else {
            // Here lastResult and lastItems are kept, so the older scan stays the reference for
            // the next broadcast too.
            list.addAll(lastItems);
          }
          return list;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
          // The built list reaches the adapter only when the LiveData emits to the fragment's
          // lifecycle. setItems then replaces the whole list.
          runScanTask(ScanFragment.this, () -> buildItems(intent))
              .observe(getFragmentForReceiver(ScanFragment.this), items -> getAdapterForReceiver(ScanFragment.this).setItems((List<ScanResult>) items));
        }
      };

  /**
   * Used for the first load in loadBitmapWithRetry. It goes through loadBitmap with the fragment's
   * context.
   */
  private Bitmap loadBitmapAttempt(String str) throws FileNotFoundException {
    return loadBitmap(getContext(), str);
  }

  /**
   * Same body as loadBitmapAttempt, used for each retry.
   */
  private Bitmap loadBitmapRetryAttempt(String str) throws FileNotFoundException {
    return loadBitmap(getContext(), str);
  }

  /**
   * Decodes with RGB_565 and sample size 2, which halves each side and quarters the pixel count: a
   * 4000x3000 file comes back as 2000x1500. Returns null when nothing decodes.
   */
  public final Bitmap loadBitmap(Context context, String imagePath) throws FileNotFoundException {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    options.inSampleSize = 2;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      Bitmap bitmap = null;
      File file = new File(imagePath);
      // Returns null without decoding when the file store reports the file missing.
      if (getKitInstance().getFileStore().fileExists(file)) {
        bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, options);
        logMessage("Bitmap Android-9", imagePath, bitmap);
      }
      return bitmap;
    } else {
      // On Android 10 and later the path is tried directly first. MediaStore is queried only when
      // that yields null.
      Bitmap bitmap = getKitInstance().callSafely(() -> BitmapFactory.decodeStream(new FileInputStream(imagePath), null, options));
      logMessage("Bitmap Android-10", imagePath, bitmap);
      if (bitmap != null) {
        return bitmap;
      } else {
        // Look the image up in MediaStore by its file path
        ContentResolver resolver = context.getContentResolver();
        // Looks up external images whose _data column equals the path, asking for _id and _data.
        Cursor cursor = resolver.query(Images.Media.EXTERNAL_CONTENT_URI, new String[] {Images.ImageColumns._ID, Images.ImageColumns.DATA}, "_data=?", new String[] {imagePath}, null);
        if (cursor != null) {
          try {
            while (cursor.moveToNext()) {
              String sourcePath = cursor.getString(cursor.getColumnIndex("_data"));
              // The first row whose path matches is decoded through its content URI and returned.
              // The finally block still closes the cursor.
              if (imagePath.equals(sourcePath)) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                bitmap = BitmapFactory.decodeStream(resolver.openInputStream(ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI, id)), null, options);
                logMessage("Bitmap MediaStore", imagePath, bitmap);
                return bitmap;
              }
            }
          } finally {
            // Runs on both the early return and the fall-through, so the cursor is closed either
            // way.
            getKitInstance().getIoKit().closeCursor(cursor);
          }
        }
        // Reached when the query returns no cursor or no row matches. The bitmap stays null.
        logMessage("Bitmap", imagePath, null);
      }
      return bitmap;
    }
  }

  // Retries up to five times, 100 ms apart, while no bitmap could be loaded
  public final Bitmap loadBitmapWithRetry(String imagePath) throws InterruptedException {
    Bitmap bitmap = getKitInstance().callSafely(() -> loadBitmapAttempt(imagePath));
    int attempt = 0;
    // The prefix increment makes attempt run 1 to 4, so after the first call there are at most
    // four more loads: five in all, with 400 ms of total sleep.
    while (bitmap == null && ++attempt < 5) {
      // Sleeps the calling thread. An interrupt ends the loop with InterruptedException thrown to
      // the caller.
      Thread.sleep(100);
      bitmap = getKitInstance().callSafely(() -> loadBitmapRetryAttempt(imagePath));
    }
    return bitmap;
  }

  @Override
  public void onInitView() {
    super.onInitView();
    setTitle("扫描功能检测");
    ScanFragmentBinding binding = ScanFragmentBinding.bind(requireView());
    getDelegate().setupRecyclerView(binding.recyclerView, true);
    // With no item animator, setItems after each scan redraws without change animations.
    binding.recyclerView.setItemAnimator(null);
    binding.recyclerView.setAdapter(resultAdapter);
    // Matches the first three rows buildItems produces plus an empty result row, which keeps the
    // device info link at position 1.
    List list = new ArrayList();
    list.add(new ScanResult(ItemType.TEXT, "设备型号", Build.MODEL));
    list.add(new ScanResult(ItemType.TEXT, "设备信息", "        查看"));
    list.add(new ScanResult(ItemType.DIVIDER, null, null));
    list.add(new ScanResult(ItemType.TEXT, "扫描结果", ""));
    resultAdapter.setItems(list);
    // Ties the receiver to resume and pause, so each registration on resume is undone by the next
    // pause.
    getLifecycle().addObserver(
        (LifecycleEventObserver)
            (lifecycleOwner, event) -> {
              if (event == Lifecycle.Event.ON_RESUME) {
                getKitInstance()
                    .callSafely(
                        () -> {
                          IntentFilter filter = new IntentFilter();
                          // One filter collects every action from getScanActions, so a single
                          // receiver handles all of them.
                          for (String action : ScanIntentKeys.getScanActions()) {
                            filter.addAction(action);
                          }
                          requireActivity().registerReceiver(scanReceiver, filter);
                          return null;
                        });
              } else if (event == Lifecycle.Event.ON_PAUSE) {
                getKitInstance()
                    .callSafely(
                        () -> {
                          requireActivity().unregisterReceiver(scanReceiver);
                          return null;
                        });
              }
            });
    // Storage permission is requested on JELLY_BEAN and later. The callback does nothing, so
    // nothing waits on the answer.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      getDelegate().requestStoragePermissions(granted -> onPermissionResult(granted));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout id is set in onCreate, before the view that onInitView binds is created.
    setLayoutId(ItemType.THEME);
  }

  /**
   * Lets buildItems load both path sources through the retrying loader. It blocks while retries
   * sleep.
   */
  public static Bitmap loadBitmapFromPath(ScanFragment fragment, String imageSavePath) throws InterruptedException {
    return fragment.loadBitmapWithRetry(imageSavePath);
  }

  /**
   * Gives the receiver's observer the adapter whose list it replaces.
   */
  public static BaseRecyclerAdapter<ScanResult> getAdapterForReceiver(ScanFragment fragment) {
    return fragment.resultAdapter;
  }

  /**
   * Used as the lifecycle owner that receives the scan rows.
   */
  public static Fragment getFragmentForReceiver(ScanFragment scanFragment) {
    return scanFragment.asFragment();
  }

  /**
   * Empty callback, so the permission result changes nothing on this screen.
   */
  public static void onPermissionResult(Boolean granted) {}

  /**
   * This and each other get…Manager helper below return the same getKitInstance(), so they differ
   * only in name.
   */
  public static KitBase getCacheManager(ScanFragment fragment) {
    return fragment.getKitInstance();
  }

  public static KitBase getCompareManagerSecondary(ScanFragment scanFragment) {
    return scanFragment.getKitInstance();
  }

  public static KitBase getCompareManager(ScanFragment fragment) {
    return fragment.getKitInstance();
  }

  public static KitBase getTextDecodeManager(ScanFragment fragment) {
    return fragment.getKitInstance();
  }

  public static KitBase getBytesImageManager(ScanFragment fragment) {
    return fragment.getKitInstance();
  }

  public static KitBase getUriImageManager(ScanFragment scanFragment) {
    return scanFragment.getKitInstance();
  }

  public static KitBase getFileImageManager(ScanFragment fragment) {
    return fragment.getKitInstance();
  }

  public static KitBase getDateManager(ScanFragment fragment) {
    return fragment.getKitInstance();
  }

  public static KitBase getLayoutManager(ScanFragment fragment) {
    return fragment.getKitInstance();
  }

  public static KitBase getTextManager(ScanFragment scanFragment) {
    return scanFragment.getKitInstance();
  }

  /**
   * Used for the JSON re-indent task. Like runScanTask, it delegates to runAsyncLiveData.
   */
  public static LiveData<String> runDetailTask(ScanFragment fragment, Callable<String> callable) {
    return fragment.runAsyncLiveData(callable);
  }

  /**
   * Lifecycle owner for observing the detail task's result.
   */
  public static Fragment getHostFragment(ScanFragment fragment) {
    return fragment.asFragment();
  }

  public static KitBase getImageManager(ScanFragment fragment) {
    return fragment.getKitInstance();
  }

  /**
   * This and the other two bind…ClickListener helpers all call the fragment's setOnClickListener.
   */
  public static void bindThumbnailClickListener(ScanFragment fragment, View view, View.OnClickListener listener) {
    fragment.setOnClickListener(view, listener);
  }

  public static void bindImageClickListener(ScanFragment fragment, View view, View.OnClickListener listener) {
    fragment.setOnClickListener(view, listener);
  }

  public static KitBase getDisplayManager(ScanFragment fragment) {
    return fragment.getKitInstance();
  }

  /**
   * Gets the id passed from the TEXT branch resolved to a colour through the fragment's getColor.
   */
  public static int getColorResource(ScanFragment fragment, int contentViewId) {
    return fragment.getColor(contentViewId);
  }

  public static void bindClickListener(ScanFragment fragment, View view, View.OnClickListener listener) {
    fragment.setOnClickListener(view, listener);
  }

  /**
   * Produces the LiveData the receiver observes. Its Callable is buildItems for one intent.
   */
  public static LiveData<List<ScanResult>> runScanTask(ScanFragment fragment, Callable<List<ScanResult>> callable) {
    return fragment.runAsyncLiveData(callable);
  }

  /**
   * Used by the TEXT branch for its containsSequence check.
   */
  public static KitBase getCodeManager(ScanFragment fragment) {
    return fragment.getKitInstance();
  }
}

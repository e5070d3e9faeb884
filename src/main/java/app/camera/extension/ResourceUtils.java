/*
 * Collects static helpers for string building and logging, map wrapping, handler registration on a
 * task queue, trace timing, and releasing resources. The release helpers share one dispatch:
 * AutoCloseable values are closed, executors other than the common ForkJoinPool are shut down and
 * awaited, and some variants also recycle or release Android resource and media objects. Any other
 * type is rejected with IllegalArgumentException. Failures inside the try-wrapped variants are
 * rethrown unchanged through sneakyThrow, so checked exceptions from close() leave without being
 * declared.
 */
package app.camera.extension;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;

import app.core.FlowProducer;
import app.flow.Flow;
import app.flow.FlowFactory;
import app.host.ServiceHost;
import app.imaging.NameSource;
import app.modules.ModuleHandler;
import app.pending.PendingItem;
import app.providers.ProviderHandler;
import app.providers.ProviderSource;
import app.results.ResultFuture;
import app.sink.ResultSink;
import app.sources.FlowSource;
import app.tasks.TaskQueue;

import com.google.protobuf.CodedOutputStream;

import Factories.ServiceHandler;
import Factories.ServiceSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class ResourceUtils {
   /**
    * Mutates the caller's builder, so the logged error line is everything already in it followed
    * by message. For example, a builder holding "open failed: " and message "busy" logs "open
    * failed: busy" under tag.
    */
   public static void appendAndLogError(StringBuilder builder, String message, String tag) {
      builder.append(message);
      Log.e(tag, builder.toString());
   }

   public static void makeUnmodifiableCopy(HashMap map) {
      Collections.unmodifiableMap(new HashMap(map));
   }

   /**
    * The result is origin followed by append, so "cam" and "0" give "cam0". A null origin makes
    * the StringBuilder constructor throw NullPointerException, while a null append adds the text
    * "null".
    */
   public static String concat(String origin, String append) {
      return (new StringBuilder(origin)).append(append).toString();
   }

   // Throws a ClassCastException for any non-null value.
   public static void checkNull(Object object) {
      if (object != null) {
         throw new ClassCastException();
      }
   }

   public static int sumThree(int inc, int a, int b) {
      return CodedOutputStream.computeUInt32SizeNoTag(inc) + a + b;
   }

   public static int sumFour(int inc, int a, int b, int c) {
      return CodedOutputStream.computeUInt32SizeNoTag(inc) + a + b + c;
   }

   /**
    * Trace.endSection closes the most recent section begun on this thread, so each call must pair
    * with an earlier Trace.beginSection there. startTime must come from
    * SystemClock.elapsedRealtimeNanos: a start of 1_000 with the clock at 4_500 returns 3_500
    * nanoseconds.
    */
   public static long endTraceAndElapsed(long startTime) {
      Trace.endSection();
      return SystemClock.elapsedRealtimeNanos() - startTime;
   }

   public static PendingItem addAndCreate(ArrayList list, PendingItem item) {
      list.add(item);
      return new PendingItem();
   }

   /**
    * Registration happens before the future is requested, and both calls go to the same queue.
    * value and source reach the new ServiceHandler unchanged.
    */
   public static ResultFuture registerServiceAndGet(int value, ServiceSource source, TaskQueue queue) {
      queue.register(new ServiceHandler(value, source));
      return queue.createFuture();
   }

   /**
    * Same order as registerServiceAndGet, with a ProviderHandler built from value and source.
    */
   public static ResultFuture registerProviderAndGet(int value, ProviderSource source, TaskQueue queue) {
      queue.register(new ProviderHandler(value, source));
      return queue.createFuture();
   }

   public static ClassCastException listCastError(int pos, ArrayList list) {
      list.get(pos).getClass();
      return new ClassCastException();
   }

   public static ClassCastException objectCastError(Object object) {
      object.getClass();
      return new ClassCastException();
   }

   public static ClassCastException iteratorCastError(Iterator iterator) {
      iterator.next().getClass();
      return new ClassCastException();
   }

   /**
    * Text comes first and the number second, despite the parameter order: value 3 and "id=" give
    * "id=3".
    */
   public static String concatIntString(int value, String text) {
      return (new StringBuilder(text)).append(value).toString();
   }

   /**
    * Delegates to newBuilderConcat, so "a" and "b" give "ab".
    */
   public static String concatStrings(String f1, String f2) {
      return ResourceUtils.newBuilderConcat(f1, f2).toString();
   }

   /**
    * Interleaves as pre, n1, post, n2: "w=", "h=", 640 and 480 give "w=640h=480".
    */
   public static String concatWithNumbers(String pre, String post, int n1, int n2) {
      return (new StringBuilder(pre)).append(n1).append(post).append(n2).toString();
   }

   /**
    * The throwable is appended through its toString(), so an exception shows its class name and
    * message, and a null one adds "null".
    */
   public static String concatWithThrowable(String a, Throwable t, String b, String c) {
      return (new StringBuilder(a)).append(t).append(b).append(c).toString();
   }

   /**
    * Appends onto the caller's builder and returns its whole contents, so earlier text is kept: a
    * builder holding "n=" with value 2 and "px" returns "n=2px".
    */
   public static String appendIntAndString(StringBuilder builder, int value, String suffix) {
      builder.append(value);
      builder.append(suffix);
      return builder.toString();
   }

   public static String formatWithBuilder(Object[] args, int length, Locale locale, String format, StringBuilder builder) {
      // Arrays.copyOf trims args to length or pads them with nulls. With three args and length 2,
      // only the first two reach the format; with length 4, a fourth placeholder prints "null". A
      // negative length throws NegativeArraySizeException before any formatting.
      builder.append(String.format(locale, format, Arrays.copyOf(args, length)));
      return builder.toString();
   }

   public static StringBuilder newBuilderConcat(String f1, String f2) {
      return (new StringBuilder()).append(f1).append(f2);
   }

   /**
    * Returns a mutable HashMap with one class-keyed entry, so callers can add more entries
    * afterwards; the provider and module variants behave the same.
    */
   public static HashMap singletonServiceMap(Class a, ServiceHandler v) {
      HashMap map = new HashMap();
      map.put(a, v);
      return map;
   }

   public static HashMap singletonProviderMap(Class a, ProviderHandler v) {
      HashMap map = new HashMap();
      map.put(a, v);
      return map;
   }

   public static HashMap singletonModuleMap(Class a, ModuleHandler v) {
      HashMap map = new HashMap();
      map.put(a, v);
      return map;
   }

   /**
    * Copying first means later changes to the argument map don't show through, while the returned
    * view rejects every write with UnsupportedOperationException.
    */
   public static Map unmodifiableCopyMap(HashMap map) {
      return Collections.unmodifiableMap(new HashMap(map));
   }

   /**
    * value and source go into a FlowProducer, and FlowFactory turns that producer into the
    * returned Flow.
    */
   public static Flow createWrappedFlow(FlowSource source, int value) {
      return FlowFactory.create(new FlowProducer(value, source));
   }

   /**
    * target must be AutoCloseable or an ExecutorService. Anything else throws
    * IllegalArgumentException, which the outer catch rethrows unchanged.
    */
   public static void shutdownAndClose(ShutdownTarget target) {
      try {
         if (target instanceof AutoCloseable) {
            target.close();
         } else {
            if (!(target instanceof ExecutorService)) {
               throw new IllegalArgumentException();
            }

            ExecutorService executor = (ExecutorService) target;
            // The common ForkJoinPool is shared process-wide and ignores shutdown, so it is left
            // running and the method returns at once.
            if (executor != ForkJoinPool.commonPool()) {
               boolean fullyShutdown = executor.isTerminated();
               if (!fullyShutdown) {
                  executor.shutdown();
                  boolean interrupted = false;

                  // Waits in one-day slices until the executor terminates. The first interrupt
                  // triggers shutdownNow so running tasks are cancelled, but the waiting goes on.
                  // Later interrupts are absorbed without another shutdownNow.
                  while (true) {
                     if (fullyShutdown) {
                        break;
                     }

                     try {
                        fullyShutdown = executor.awaitTermination(1L, TimeUnit.DAYS);
                     } catch (InterruptedException e) {
                        if (!interrupted) {
                           executor.shutdownNow();
                           interrupted = true;
                        }
                     }
                  }

                  // Restores the interrupt flag swallowed by the loop so callers further up the
                  // stack still see it.
                  if (interrupted) {
                     Thread.currentThread().interrupt();
                  }
               }
            }
         }
      } catch (Throwable thrown) {
         // Any Throwable, including checked ones from close(), leaves unwrapped.
         throw sneakyThrow(thrown);
      }

   }

   /**
    * Same dispatch and shutdown wait as shutdownAndClose, applied to a ServiceHost.
    */
   public static void shutdownAndCloseHost(ServiceHost host) {
      try {
         if (host instanceof AutoCloseable) {
            host.close();
         } else {
            if (!(host instanceof ExecutorService)) {
               throw new IllegalArgumentException();
            }

            ExecutorService executor = (ExecutorService) host;
            if (executor != ForkJoinPool.commonPool()) {
               boolean fullyShutdown = executor.isTerminated();
               if (!fullyShutdown) {
                  executor.shutdown();
                  boolean interrupted = false;

                  while (true) {
                     if (fullyShutdown) {
                        break;
                     }

                     try {
                        fullyShutdown = executor.awaitTermination(1L, TimeUnit.DAYS);
                     } catch (InterruptedException e) {
                        if (!interrupted) {
                           executor.shutdownNow();
                           interrupted = true;
                        }
                     }
                  }

                  if (interrupted) {
                     Thread.currentThread().interrupt();
                  }
               }
            }
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }

   }

   /**
    * Unlike the other release helpers, exceptions from close() propagate as declared here rather
    * than through sneakyThrow. A null resource matches no branch and throws
    * IllegalArgumentException.
    */
   public static void closeResource(AutoCloseable resource) throws Exception {
      if (resource instanceof AutoCloseable) {
         resource.close();
      } else if (resource instanceof ExecutorService) {
         ExecutorService executor = (ExecutorService) resource;
         if (executor != ForkJoinPool.commonPool()) {
            boolean fullyShutdown = executor.isTerminated();
            if (!fullyShutdown) {
               executor.shutdown();
               boolean interrupted = false;

               while (true) {
                  if (fullyShutdown) {
                     break;
                  }

                  try {
                     fullyShutdown = executor.awaitTermination(1L, TimeUnit.DAYS);
                  } catch (InterruptedException e) {
                     if (!interrupted) {
                        executor.shutdownNow();
                        interrupted = true;
                     }
                  }
               }

               if (interrupted) {
                  Thread.currentThread().interrupt();
               }
            }
         }
      } else if (resource instanceof TypedArray) {
         ((TypedArray) resource).recycle();
      } else if (resource instanceof MediaMetadataRetriever) {
         ((MediaMetadataRetriever) resource).release();
      } else {
         if (!(resource instanceof MediaDrm)) {
            throw new IllegalArgumentException();
         }

         ((MediaDrm) resource).release();
      }

   }

   /**
    * Accepts any object, and the AutoCloseable check comes first. On API levels where TypedArray,
    * MediaMetadataRetriever and MediaDrm implement AutoCloseable, they are closed there; the
    * recycle and release branches serve older levels. A null value matches no branch and ends in
    * IllegalArgumentException.
    */
   public static void closeObject(Object value) {
      try {
         if (value instanceof AutoCloseable) {
            ((AutoCloseable) value).close();
         } else if (value instanceof ExecutorService) {
            ExecutorService executor = (ExecutorService) value;
            if (executor != ForkJoinPool.commonPool()) {
               boolean fullyShutdown = executor.isTerminated();
               if (!fullyShutdown) {
                  executor.shutdown();
                  boolean interrupted = false;

                  while (true) {
                     if (fullyShutdown) {
                        break;
                     }

                     try {
                        fullyShutdown = executor.awaitTermination(1L, TimeUnit.DAYS);
                     } catch (InterruptedException e) {
                        if (!interrupted) {
                           executor.shutdownNow();
                           interrupted = true;
                        }
                     }
                  }

                  if (interrupted) {
                     Thread.currentThread().interrupt();
                  }
               }
            }
         } else if (value instanceof TypedArray) {
            ((TypedArray) value).recycle();
         } else if (value instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) value).release();
         } else {
            if (!(value instanceof MediaDrm)) {
               throw new IllegalArgumentException();
            }

            ((MediaDrm) value).release();
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }

   }

   /**
    * Wraps name in a NameSource and passes it to sink; nothing is returned or kept here.
    */
   public static void registerName(String name, ResultSink sink) {
      sink.accept(new NameSource(name));
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the original throwable is thrown as it is. The
      // RuntimeException return type lets callers write throw sneakyThrow(t) so the compiler sees
      // that path end; the method never returns.
      throw (T) thrown;
   }
}

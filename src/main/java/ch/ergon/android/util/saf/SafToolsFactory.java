package ch.ergon.android.util.saf;

import android.content.Context;

import dagger.c.c_2;
import e.b.a;

public final class SafToolsFactory implements c_2<SafTools> {
  private final a<Context> contextProvider;

  public SafToolsFactory(a<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SafTools get() {
    // Each call builds a new SafTools from the context that contextProvider returns.
    return provideSafTools(contextProvider.get());
  }

  public static SafToolsFactory create(a<Context> contextProvider) {
    return new SafToolsFactory(contextProvider);
  }

  public static SafTools provideSafTools(Context context) {
    return new SafTools(context);
  }
}

// Stand-in for the app's Parse back end cloud code (the real one can't be had): every answer is
// computed from the data stored in this Parse Server.
const STUB_URL = process.env.STUB_URL || 'http://127.0.0.1:1337';
const MASTER = { useMasterKey: true };
const GDPR = 5701;

const flag = (user, key) => user.get(key) !== false;

// The 5701 answer FSParseCloud reads when the user has not given consent yet.
async function consentAnswer(user) {
  if (!user || flag(user, 'acknowledged')) return null;
  const token = await issueToken(user, 'consent');
  return {
    code: GDPR,
    url: `${STUB_URL}/consent?token=${token}`,
    userAction: 'consent',
    userMessage: 'Please review and accept our privacy terms to continue.',
    action: 'open_url',
    reason: 'consent_required',
    alertPrompt: { title: 'Privacy', message: 'We need your consent before you can continue.', ok: 'Review', cancel: 'Not now' },
    alertCancel: { title: 'Consent needed', message: 'You can give your consent at any time.', ok: 'Close', cancel: 'Stay' },
  };
}

async function issueToken(user, type) {
  const token = new Parse.Object('AccessToken');
  token.set({ user, type, token: require('crypto').randomBytes(16).toString('hex') });
  await token.save(null, MASTER);
  return token.get('token');
}

function requireUser(request) {
  if (!request.user) throw new Parse.Error(Parse.Error.SESSION_MISSING, 'You need to be logged in.');
  return request.user;
}

const escapeRegex = (s) => s.replace(/[.*+?^${}()|[\]\\]/g, '\\$&');

Parse.Cloud.define('findSkins', async (request) => {
  const p = request.params;
  const query = new Parse.Query('Skin');
  query.include('user');
  if (p.skinId) {
    query.equalTo('objectId', p.skinId);
  } else if (p.userId) {
    query.equalTo('user', Parse.User.createWithoutData(p.userId));
  } else {
    query.notEqualTo('hidden', true);
    if (p.selectedFilterIndex === 0) query.equalTo('featured', true);
  }
  if (p.searchTerm) query.matches('name', escapeRegex(p.searchTerm), 'i');
  if (p.selectedFilterIndex === 1) query.descending('votes_positive');
  query.addDescending('createdAt');
  query.limit(p._limit || 20);
  query.skip(p._skip || 0);
  const results = await query.find(MASTER);
  return { customId: p.customId, results, dateKey: new Date().toISOString().slice(0, 10), suffix: '' };
});

async function voteCounts(skinId) {
  const count = (state) => new Parse.Query('SkinVote').equalTo('skinId', skinId).equalTo('state', state).count(MASTER);
  return { 1: await count(1), '-1': await count(-1) };
}

Parse.Cloud.define('getSkinVotes', async (request) => ({ stats: await voteCounts(request.params.skinId) }));

Parse.Cloud.define('voteSkin', async (request) => {
  const user = requireUser(request);
  const consent = await consentAnswer(user);
  if (consent) return consent;
  const { skinId, action } = request.params;
  const skin = await new Parse.Query('Skin').get(skinId, MASTER);
  const state = action === 'like' ? 1 : -1;
  const vote = (await new Parse.Query('SkinVote').equalTo('skinId', skinId).equalTo('userId', user.id).first(MASTER))
    || new Parse.Object('SkinVote');
  vote.set({ skinId, userId: user.id, state });
  await vote.save(null, MASTER);
  const stats = await voteCounts(skinId);
  skin.set({ votes_positive: stats[1], votes_negative: stats['-1'] });
  await skin.save(null, MASTER);
  return { state };
});

Parse.Cloud.define('updateProfile', async (request) => {
  const user = requireUser(request);
  const consent = await consentAnswer(user);
  if (consent) return consent;
  const displayName = String(request.params.displayName || '').trim();
  if (displayName.length === 0) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'Please choose a display name.');
  const taken = await new Parse.Query(Parse.User).matches('displayName', `^${escapeRegex(displayName)}$`, 'i')
    .notEqualTo('objectId', user.id).first(MASTER);
  if (taken) throw new Parse.Error(Parse.Error.DUPLICATE_VALUE, `The display name '${displayName}' is already taken.`);
  user.set('displayName', displayName);
  await user.save(null, MASTER);
  return `Your display name is now '${displayName}'.`;
});

Parse.Cloud.define('doesRequireValidation', async (request) => (await consentAnswer(request.user)) || {});

Parse.Cloud.define('isAllowedToLogoutWithBdt', async (request) => {
  const user = requireUser(request);
  const success = request.params.userId === user.id;
  return { success, message: success ? 'You have been logged out.' : 'This device may not log out that account.' };
});

Parse.Cloud.define('requestTokenizedURL', async (request) => {
  const user = requireUser(request);
  const type = String(request.params.type || 'account');
  return { url: `${STUB_URL}/${encodeURIComponent(type)}?token=${await issueToken(user, type)}` };
});

Parse.Cloud.define('getUserSettings', async (request) => {
  const user = request.user;
  if (!user) return { canPostSkins: true, canUseComments: true, acknowledged: true };
  await user.fetch(MASTER);
  return { canPostSkins: flag(user, 'canPostSkins'), canUseComments: flag(user, 'canUseComments'), acknowledged: flag(user, 'acknowledged') };
});

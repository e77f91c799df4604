// Stand-in for the back end's web pages that the app opens: the consent page (whose accept link
// records consent, then leads to the address that closes the app's web screen) and the account page.
const express = require('express');

// Parse Server puts its Parse SDK on the global object; cloud.js issues the tokens.
async function userForToken(token, type) {
  const found = await new Parse.Query('AccessToken').equalTo('token', String(token)).equalTo('type', type)
    .include('user').first({ useMasterKey: true });
  return found && found.get('user');
}

module.exports = function pages() {
  const router = express.Router();

  router.get('/consent', async (req, res) => {
    const user = await userForToken(req.query.token, 'consent');
    if (!user) return res.status(404).send('Unknown token');
    res.send(`<html><body><h1>Privacy</h1><p>Do you accept our privacy terms?</p>
      <a id="accept" href="/consent/accept?token=${encodeURIComponent(req.query.token)}">Accept</a></body></html>`);
  });

  router.get('/consent/accept', async (req, res) => {
    const user = await userForToken(req.query.token, 'consent');
    if (!user) return res.status(404).send('Unknown token');
    user.set('acknowledged', true);
    await user.save(null, { useMasterKey: true });
    res.redirect('http://closeui.portal.example/consent-recorded');
  });

  router.get('/account', async (req, res) => {
    const user = await userForToken(req.query.token, 'account');
    if (!user) return res.status(404).send('Unknown token');
    res.send(`<html><body><h1>Privacy settings for ${user.get('username')}</h1></body></html>`);
  });

  return router;
};
